/*
 * Receives pass-through push messages from the push library and forwards the raw body text to
 * MyNotificationService under the UmengMsg extra, where parsing and display happen.
 */
package net.branovio.ticket.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

import net.branovio.ticket.util.ActiveCallHelper;

public class UmengNotificationService extends UmengMessageService {
    @Override
    public void onMessage(Context context, Intent intent) {
        //自定义消息将从此处透传
        ActiveCallHelper.getInstance().log("onMessage");
        String message = intent.getStringExtra("body");
        Intent startServiceIntent = new Intent();
        startServiceIntent.setClass(context, MyNotificationService.class);
        startServiceIntent.putExtra("UmengMsg", message);
        context.startService(startServiceIntent);
    }

}
