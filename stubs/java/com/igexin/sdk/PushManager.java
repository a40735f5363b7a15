// Stand-in for Getui's PushManager (com.igexin.sdk): keeps the registered services, the client id and the bound alias.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private final AtomicInteger sn = new AtomicInteger();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Starts the app's push service and gives this device a client id, kept across runs.
     */
    public void initialize(Context context, Class pushService) {
        pushServiceClass = pushService;
        if (getClientid(context) == null) {
            // The client id is a random UUID made on the device and kept in shared preferences,
            // unlike the real SDK, where the Getui service assigns it after connecting.
            prefs(context).edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        context.startService(new Intent(context, pushService));
        // Online state is reported at once with no network connection, whereas the real SDK
        // reports it once the push service has connected.
        goOnline(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        intentServiceClass = intentService;
        goOnline(context);
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null || TextUtils.isEmpty(alias)) return false;
        prefs(context).edit().putString("alias", alias).commit();
        // The answer always carries code "0" and goes out at once with no server round trip; it
        // reaches nobody until an intent service is registered.
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new BindAliasCmdMessage(String.valueOf(sn.incrementAndGet()), "0")));
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (getClientid(context) == null || alias == null || !alias.equals(prefs(context).getString("alias", null))) return false;
        prefs(context).edit().remove("alias").commit();
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new UnBindAliasCmdMessage(String.valueOf(sn.incrementAndGet()), "0")));
        return true;
    }

    /**
     * Reports the app's receipt of a message; the channel's answer reaches the intent service as a
     * command result.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        String cid = getClientid(context);
        if (cid == null || taskid == null || messageid == null) return false;
        FeedbackCmdMessage feedback = new FeedbackCmdMessage(appId(context), taskid, String.valueOf(actionid), "200", System.currentTimeMillis(), cid);
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, feedback));
        return true;
    }

    /**
     * Hands a transmitted message to the registered intent service, as the push channel does when
     * one arrives for this client.
     */
    public boolean transmit(Context context, String taskId, String messageId, byte[] payload) {
        String cid = getClientid(context);
        if (cid == null || intentServiceClass == null) return false;
        Serializable message = new GTTransmitMessage(appId(context), taskId, messageId, payload, context.getPackageName(), cid);
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, message));
        return true;
    }

    private void goOnline(Context context) {
        String cid = getClientid(context);
        if (pushServiceClass == null || cid == null) return;
        deliver(context, new Intent()
                .putExtra(GTIntentService.EXTRA_PID, Process.myPid())
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, cid)
                .putExtra(GTIntentService.EXTRA_ONLINE, true));
    }

    private void deliver(Context context, Intent intent) {
        if (intentServiceClass == null) return;
        context.startService(intent.setClass(context, intentServiceClass));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
