/*
 * Started service that turns a pushed message into a single system notification. onStartCommand
 * parses the JSON passed as UmengMsg and reports the previous message as dismissed.
 * showNotification then clears the app's notifications and posts the new one, with click and
 * delete PendingIntents aimed at NotificationBroadcast. The static lastMessage is shared with
 * NotificationBroadcast: it is set here after a successful post and cleared there on click, so a
 * clicked message is not reported as dismissed when the next one arrives.
 */
package net.branovio.ticket.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import net.branovio.ticket.R;
import net.branovio.ticket.util.ActiveCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationService extends Service {

    /**
     * Last message posted. It is read and overwritten here and set to null by
     * NotificationBroadcast on click; being static, it lasts only as long as the process.
     */
    public static UMessage lastMessage;
    private static final String TAG = "net.branovio.ticket.push.MyNotificationService";
    /**
     * Single channel id used for every notification on Android O and later.
     */
    private String channelId = "4396";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of the service can deliver a null intent; with no message to read, this just
        // defers to the default.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String message = intent.getStringExtra("UmengMsg");
        ActiveCallHelper.getInstance().log(message);
        UMessage msg = null;
        try {
            msg = new UMessage(new JSONObject(message));

            // The notification for lastMessage is about to be removed by cancelAll in
            // showNotification, so it is reported as dismissed first. Nothing is reported for the
            // first message, when lastMessage is still null.
            if (lastMessage != null) {
                UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(lastMessage);
            }

            // A JSON failure skips this call, so no notification is posted and lastMessage keeps
            // its old value.
            showNotification(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(UMessage msg) {
        // Seeded from nanoTime so each notification gets a fresh random id. Ids only need to
        // differ, since cancelAll already removes the earlier ones.
        Random random = new Random(System.nanoTime());
        int notifyId = random.nextInt();
        try {
            JSONObject extraJson = new JSONObject(msg.extra);
            // extra must hold both title and content. A missing key throws, the catch at the end
            // prints it, and nothing is posted.
            String title = extraJson.getString("title");
            String contentText = extraJson.getString("content");

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            // On O and later a notification needs a channel, so the channel is registered here
            // each time before the builder uses its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O
                CharSequence name = "Channel1";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(this, channelId);
            } else {
                //设置该Android版本下的渠道ID无效，或不设置（默认是null）
                builder = new NotificationCompat.Builder(this, null);
            }
            // Clearing all of this app's notifications keeps just one push visible at a time.
            notificationManager.cancelAll();
            builder.setContentTitle(title)
                    .setContentText(contentText)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.push)  //图标
                    .setDefaults(Notification.DEFAULT_LIGHTS |
                            Notification.DEFAULT_SOUND |
                            Notification.DEFAULT_VIBRATE)     //设置默认声音，LED灯，振动
                    .setAutoCancel(true);                   //点击后取消

            // The delete and click PendingIntents are assigned to the built Notification's fields
            // directly rather than through the builder.
            Notification notification = builder.getNotification();
            PendingIntent clickIntent = createClickIntent(this, msg);
            notification.deleteIntent = createDismissIntent(this, msg);
            notification.contentIntent = clickIntent;

            notificationManager.notify(notifyId, notification);
            // Recorded only after notify succeeds; any exception above leaves lastMessage
            // unchanged.
            lastMessage = msg;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return PendingIntent 点击消息 创建PendingIntent并设置到消息上
     */
    public PendingIntent createClickIntent(Context context, UMessage msg) {
        Intent i = new Intent();
        i.setClass(context, NotificationBroadcast.class);
        // The raw message JSON travels as a string so NotificationBroadcast can rebuild the
        // UMessage; the action extra tells it which branch to run.
        i.putExtra(NotificationBroadcast.EXTRA_MSG, msg.getRaw().toString());
        i.putExtra(NotificationBroadcast.EXTRA_ACTION, NotificationBroadcast.ACTION_CLICK);
        // The request code is the current time truncated to int. FLAG_CANCEL_CURRENT replaces any
        // pending broadcast that has the same request code and an equal intent.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * @return PendingIntent 用户忽略消息
     */
    public PendingIntent createDismissIntent(Context context, UMessage msg) {
        Intent i = new Intent();
        i.setClass(context, NotificationBroadcast.class);
        i.putExtra(NotificationBroadcast.EXTRA_MSG, msg.getRaw().toString());
        i.putExtra(NotificationBroadcast.EXTRA_ACTION, NotificationBroadcast.ACTION_DISMISS);
        // The +1 keeps this request code different from the click one. Intents that differ only in
        // extras count as equal, so with equal codes this PendingIntent would cancel the click
        // one. For example, time 5000 gives click code 5000 and dismiss code 5001.
        return PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() + 1L), i, PendingIntent.FLAG_CANCEL_CURRENT);
    }


}
