// Stand-in for Umeng's UmengMeizuPushReceiver (com.umeng.message.meizu): takes messages from the Meizu channel.
package com.umeng.message.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

/**
 * A Meizu broadcast carries the message JSON under "body"; it goes on to the app's UmengMessageService.
 */
public class UmengMeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String body = intent.getStringExtra("body");
        if (body != null) UmengMessageService.deliver(context, body);
    }
}
