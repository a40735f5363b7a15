/*
 * Receives callbacks from the push SDK's intent service: pass-through messages, the client id,
 * online state and the results of tag, alias and feedback commands. A pass-through payload is
 * acknowledged back to the push service, decoded as text, counted in the static transmitCount, and
 * shown as a notification built from its JSON. Command results go by action code to handlers that
 * map a result code to a string resource and only log it. The client id and online state are
 * logged and go no further.
 */
package net.branovio.ticket.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.util.HashMap;

import net.branovio.ticket.R;
import net.branovio.ticket.router.IntentActivity;
import net.branovio.ticket.router.RouterUtils;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {
    private final String tag = getClass().getName();
    /**
     * Shared by all instances, incremented in onReceiveMessageData and read in showNotification as
     * the notification id, so each new payload gets a fresh id and does not replace the previous
     * notification.
     */
    private static int transmitCount = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(tag, "onReceiveServicePid -> " + pid);
    }

    /**
     * 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(tag, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d(tag, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);


        // A null payload is logged, nothing is shown and the counter does not advance.
        if (payload == null) {
            Log.e(tag, "receiver payload = null");
        } else {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.d(tag, "receiver payload = " + data);

            // When the payload equals the push_transmission_data resource string, the count before
            // the increment is appended; if it is the first payload, it becomes <text>-0 and its
            // notification id will be 1.
            if (data.equals(getResources().getString(R.string.push_transmission_data))) {
                data = data + "-" + transmitCount;
            }
            transmitCount++;
            dispatchMessage(data, 0);
        }

        Log.d(tag, "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        Log.e(tag, "onReceiveClientId -> " + "clientid = " + cid);
        // Mode 1 makes dispatchMessage do nothing, so the client id is only logged.
        dispatchMessage(cid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(tag, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(tag, "onReceiveCommandResult -> " + cmdMessage);

        // The action code picks the message subclass to cast to; any other action is only logged
        // above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Starts at the unknown-exception string so an unlisted code keeps it; the code arrives as
        // a string parsed by Integer.valueOf, so "20003" selects add_tag_error_repeat.
        int text = R.string.add_tag_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            default:
                break;
        }

        // The chosen text is only logged; nothing is shown to the user.
        Log.d(tag, "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        // Same pattern as the tag handler with its own code table: "30005" selects
        // bind_alias_error_cid_lost, while an unlisted code such as "30004" keeps the
        // unknown-exception text.
        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d(tag, "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleUnBindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();
        // Uses the same result codes as alias binding, mapped to the unbind strings.
        int text = R.string.unbind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d(tag, "unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        // Feedback results are only logged.
        Log.d(tag, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    // mid 为 0 时是透传消息, 显示通知; 1 为 clientid, 不做处理
    private void dispatchMessage(String data, final int mid) {
        if (mid == 0) {
            showNotification(data);
        }
    }

    /**
     * 显示通知栏窗口
     */
    private void showNotification(String message) {
        try {
            Log.d(tag, message);
            // The payload must be a JSON object with title and content; getString throws
            // JSONException when either is missing, and the catch below turns that into a stack
            // trace with no notification.
            JSONObject jsonObject=new JSONObject(message);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // Tapping the notification opens IntentActivity; with neither url nor web present, the
            // intent carries no data.
            Intent intent = new Intent(getApplicationContext(), IntentActivity.class);
            if (jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))) {
                String url = jsonObject.getString("url");
                intent.setData(Uri.parse(url));
            }
            // web wraps its link as the url parameter of a router address built by RouterUtils; it
            // is set after url, so when both keys are present web wins.
            if (jsonObject.has("web") && !TextUtils.isEmpty(jsonObject.getString("web"))) {
                String url = jsonObject.getString("web");
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("url", url);
                intent.setData(Uri.parse(RouterUtils.buildUrlWithParams("web", hashMap)));
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, 16);
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // transmitCount was already incremented for this payload, so the id is at least 1 and
            // changes with each successive message.
            mNotificationManager.notify(transmitCount, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
