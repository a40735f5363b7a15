/*
 * Tracks connectivity in static fields and announces changes on the EventBus.
 * registerNetworkStateReceiver installs one shared receiver for the connectivity broadcast. Each
 * broadcast re-reads the active network through checkNetworkState, then posts a NetworkStatusEvent
 * only when the connected flag or the network type changed. The static getters return whatever the
 * last check stored, so they read false until checkNetworkState has run once.
 */
package net.branovio.ticket.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.branovio.ticket.util.NetworkStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态监听：记录当前网络，网络变化时发送 NetworkStatusEvent
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetType {
        WIFI,
        MOBILE,
        NONE
    }

    private static NetworkStateReceiver receiver;
    private static boolean networkAvailable;
    private static boolean connected;
    private static NetType netType = NetType.NONE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            boolean wasConnected = connected;
            NetType oldType = netType;
            checkNetworkState(context);
            // A change in networkAvailable alone posts nothing. For example, going from Wi-Fi to
            // mobile keeps connected true but changes the type, so MOBILE is posted.
            if (connected != wasConnected || netType != oldType) {
                EventBus.getDefault().post(new NetworkStatusEvent(netType));
            }
        }
    }

    public static void registerNetworkStateReceiver(Context context) {
        // The static guard turns repeat calls into no-ops, so only the first context passed is
        // used to register.
        if (receiver == null) {
            receiver = new NetworkStateReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        networkAvailable = info != null && info.isAvailable();
        connected = info != null && info.isConnected();
        // Not connected always maps to NONE, even when a network is available; any connected type
        // other than Wi-Fi counts as MOBILE.
        if (!connected) {
            netType = NetType.NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = NetType.WIFI;
        } else {
            netType = NetType.MOBILE;
        }
    }

    /**
     * 有可用的网络（可能仍在连接中）
     */
    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * 网络已连通
     */
    public static boolean isConnected() {
        return connected;
    }
}
