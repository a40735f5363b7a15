/*
 * Receiver for the click and delete PendingIntents built by MyNotificationService. It rebuilds the
 * pushed message from the MSG extra, and the ACTION extra selects the branch. A click reports the
 * click to the push library, clears MyNotificationService.lastMessage and opens the target screen.
 * A dismissal only reports the dismissal. Failures are printed and otherwise ignored.
 */
package net.branovio.ticket.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;

import net.branovio.ticket.router.IntentActivity;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.util.ActiveCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * 消息
     */
    public static final String EXTRA_MSG = "MSG";
    /**
     * 动作
     */
    public static final String EXTRA_ACTION = "ACTION";

    /**
     * 无操作
     */
    public static final int ACTION_NONE = -1;
    /**
     * 点击
     */
    public static final int ACTION_CLICK = 10;
    /**
     * 忽略
     */
    public static final int ACTION_DISMISS = 11;


    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MSG);
        // A missing ACTION falls back to ACTION_NONE, which does nothing.
        int action = intent.getIntExtra(EXTRA_ACTION, ACTION_NONE);
        UMessage msg = null;
        try {
            // A missing MSG extra or bad JSON throws here and is caught below, so no tracking or
            // navigation happens.
            msg = new UMessage(new JSONObject(message));
            switch (action) {
                case ACTION_CLICK:
                    ActiveCallHelper.getInstance().log("click notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // Clearing the shared field stops MyNotificationService from reporting this
                    // message as dismissed when the next push arrives, since it was clicked
                    // instead.
                    MyNotificationService.lastMessage = null;
                    UTrack.getInstance(context).trackMsgClick(msg);
                    openTargetActivity(context, msg);
                    break;

                case ACTION_DISMISS:
                    ActiveCallHelper.getInstance().log("dismiss notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    UTrack.getInstance(context).trackMsgDismissed(msg);
                    break;

                case ACTION_NONE:
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the same target choice as MiPushHandleActivity.startTargetActivity: url becomes the
     * intent data, and a non-empty web entry overrides it with a router address built from host
     * "web" and a url parameter.
     */
    private void openTargetActivity(Context ctx, UMessage uMessage) {
        Intent intent = new Intent(ctx, IntentActivity.class);
        try {
            JSONObject json = new JSONObject(uMessage.extra);
            if (json.has("url") && !TextUtils.isEmpty(json.getString("url"))) {
                String url = json.getString("url");
                ActiveCallHelper.getInstance().log(url);
                intent.setData(Uri.parse(url));
            }
            if (json.has("web") && !TextUtils.isEmpty(json.getString("web"))) {
                String web = json.getString("web");
                HashMap<String, Object> params = new HashMap<>();
                params.put("url", web);
                intent.setData(Uri.parse(RouterUtils.buildUrlWithParams("web", params)));
            }
            // ctx here is the receiver's context, not an activity, so starting an activity from it
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

        } catch (Exception e) {
            // Failures are only printed; the notification was already auto-cancelled, and no
            // screen opens.
            e.printStackTrace();
        }
    }
}
