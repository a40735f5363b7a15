// Stand-in for Umeng's UmengMessageService (com.umeng.message): the app's receiver of custom messages.
package com.umeng.message;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * The push channel starts the service with the message JSON under "body"; {@link #deliver} does
 * the same for the app's service declared in the manifest.
 */
public abstract class UmengMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) onMessage(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void onMessage(Context context, Intent intent);

    /**
     * Hands a message to the app's UmengMessageService; false when the app declares none.
     */
    public static boolean deliver(Context context, String body) {
        try {
            ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                if (UmengMessageService.class.isAssignableFrom(Class.forName(info.name))) {
                    context.startService(new Intent().setComponent(new ComponentName(context, info.name)).putExtra("body", body));
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return false;
        }
        return false;
    }
}
