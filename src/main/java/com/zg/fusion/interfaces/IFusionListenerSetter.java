/*
 * Registers the host's global listeners: a logout that the channel starts on its own, and a
 * switch to another account.
 */
package com.zg.fusion.interfaces;

import com.zg.fusion.interfaces.global.IFusionGlobalLogoutListener;
import com.zg.fusion.interfaces.global.IFusionUserSwitchListener;

public interface IFusionListenerSetter {

    void setGlobalLogoutListener(IFusionGlobalLogoutListener listener);

    void setUserSwitchListener(IFusionUserSwitchListener listener);
}
