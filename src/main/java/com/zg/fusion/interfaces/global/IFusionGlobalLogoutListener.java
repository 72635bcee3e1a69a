/*
 * Told when the user is logged out without the game asking for it (logout from the channel's own
 * UI, anti-addiction limit), with the reason and the channel's detail code and note.
 */
package com.zg.fusion.interfaces.global;

import com.zg.fusion.constant.EFusionGlobalLogoutReason;

public interface IFusionGlobalLogoutListener {

    void onGlobalLogout(EFusionGlobalLogoutReason reason, String detailCode, String detailNote);
}
