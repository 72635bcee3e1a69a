/*
 * Stand-in for the JPush client SDK's (a push device service) JCommonService, the service an app
 * subclasses and declares so the push core can run in it. There is no push core here: the
 * service does nothing and cannot be bound.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
