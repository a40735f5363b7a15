/*
 * Screen opened when a pushed notification is tapped. onMessage parses the payload and hands the
 * message to startTargetActivity. startTargetActivity builds an IntentActivity intent from the
 * message's extra fields and starts it. Every path shown, success or failure, ends in finish(), so
 * this screen never stays on display.
 */
package net.branovio.ticket.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;

import net.branovio.ticket.router.IntentActivity;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.util.ActiveCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushHandleActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        ActiveCallHelper.getInstance().log("MiPushHandleActivity onMessage");
        // The push payload arrives as JSON text under "body"; a parse failure prints the stack
        // trace, opens nothing and closes this screen.
        String message = intent.getStringExtra("body");
        ActiveCallHelper.getInstance().log(message);
        UMessage msg = null;
        try {
            msg = new UMessage(new JSONObject(message));
            startTargetActivity(this, msg);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void startTargetActivity(Context ctx, UMessage uMessage) {
        Intent intent = new Intent(ctx, IntentActivity.class);
        try {
            // Any exception from reading extra, reading a key, parsing a URI or starting the
            // activity lands in the catch below, which finishes without opening anything.
            JSONObject json = new JSONObject(uMessage.extra);
            if (json.has("url") && !TextUtils.isEmpty(json.getString("url"))) {
                String url = json.getString("url");
                ActiveCallHelper.getInstance().log(url);
                intent.setData(Uri.parse(url));
            }
            // This is checked after url, so when both keys are non-empty the web entry wins. For a
            // web value P, the data becomes the router address built from host "web" with url=P,
            // replacing the url data.
            if (json.has("web") && !TextUtils.isEmpty(json.getString("web"))) {
                String web = json.getString("web");
                HashMap<String, Object> params = new HashMap<>();
                params.put("url", web);
                intent.setData(Uri.parse(RouterUtils.buildUrlWithParams("web", params)));
            }
            // With neither key set, the intent carries no data. No NEW_TASK flag is needed because
            // ctx is this activity.
            ctx.startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
