// Stand-in for Umeng's UTrack (com.umeng.message): records what the user did with each message.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static UTrack instance;

    private final List<String> records = new ArrayList<>();
    private boolean clearPrevMessage;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    /**
     * When set, each tracked event replaces the records kept so far.
     */
    public void setClearPrevMessage(boolean clearPrevMessage) {
        this.clearPrevMessage = clearPrevMessage;
    }

    public void trackMsgClick(UMessage msg) {
        track("click", msg);
    }

    public void trackMsgDismissed(UMessage msg) {
        track("dismiss", msg);
    }

    private synchronized void track(String event, UMessage msg) {
        if (clearPrevMessage) records.clear();
        records.add(event + ":" + msg.msg_id);
        Log.d("UTrack", event + " " + msg.msg_id);
    }
}
