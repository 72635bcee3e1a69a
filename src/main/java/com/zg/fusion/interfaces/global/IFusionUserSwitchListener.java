/*
 * Told when the channel has switched to another account that passed verification.
 */
package com.zg.fusion.interfaces.global;

import com.zg.fusion.bean.user.FusionUserInfo;

public interface IFusionUserSwitchListener {

    void onUserSwitchSuccess(FusionUserInfo userInfo);
}
