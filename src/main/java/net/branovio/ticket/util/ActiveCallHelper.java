/*
 * Singleton that routes call-related messages to the Logger: plain logs, HTTP-tagged and
 * SIP-tagged errors, and a toast for request failures. call starts an outbound call through
 * ApiClient, using the agent id and outgoing number read from ObjectPrefs.
 */
package net.branovio.ticket.util;

import com.orhanobut.logger.Logger;

import net.branovio.ticket.net.config.ApiCallback;
import net.branovio.ticket.net.config.ApiClient;
import net.branovio.ticket.net.config.ApiError;

/**
 * 通话相关的日志与错误提示
 */
public class ActiveCallHelper {

    private static final ActiveCallHelper INSTANCE = new ActiveCallHelper();

    public static ActiveCallHelper getInstance() {
        return INSTANCE;
    }

    public void log(Object msg) {
        Logger.d(msg);
    }

    public void showMessage(String msg) {
        // Only writes an info log; nothing appears on screen.
        Logger.i(msg);
    }

    public void e(String msg) {
        Logger.e(msg);
    }

    // 接口错误：记日志并提示用户
    public void error(String msg) {
        handleError(msg);
        ToastUtil.showShortApp(msg);
    }

    public void handleError(String msg) {
        Logger.t(LogType.HTTP.getType()).e(msg);
    }

    public void logError(String msg) {
        Logger.t(LogType.SIP.getType()).e(msg);
    }

    public void setRecordUrl(String url) {
        Logger.t(LogType.HTTP.getType()).d("录音地址: " + url);
    }

    public void call(final String num) {
        // The stored values are cast to String, with "" passed as the default, and an empty SIP
        // number is sent. A failure is logged under the HTTP tag and shown as a toast through
        // error.
        ApiClient.INSTANCE.callOut((String) ObjectPrefs.getObject("work", ""), num, (String) ObjectPrefs.getObject("outgoint_num", ""), "", new ApiCallback<String>() {
            @Override
            public void onSuccess(String callId) {
                log("外呼 " + num + " 已发起: " + callId);
            }

            @Override
            public void onError(ApiError error) {
                error(error.getMsg());
            }
        });
    }
}
