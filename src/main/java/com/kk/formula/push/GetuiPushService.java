package com.kk.formula.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own service that WorkService hands to the push SDK.
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
