/*
 * The Application lifecycle calls that the host's Application forwards to the fusion SDK.
 */
package com.zg.fusion.interfaces;

import android.app.Application;
import android.content.Context;

public interface IFusionApplicationLifecycle {

    void onAttachBaseContext(Context base);

    void onApplicationCreate(Application application);
}
