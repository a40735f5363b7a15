package net.branovio.ticket.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RouterUtils {
    public static final String SCHEME_BRANOVIO = "icsocticket";
    public static final String SCHEME_BRANOVIO_FUNC = "icsocticketfunc";
    public static final String ACTION_VIEW = "android.intent.action.VIEW";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_HOST = "host";
    public static final String PARAM_SCHEME = "scheme";
    public static final String REQUEST_CODE = "request_code";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String REGISTER_ROUTER_METHOD = "registerRouter";

    private RouterUtils() {
    }

    public static String buildFuncUrl(String host) {
        return buildFuncUrlWithParams(host, null);
    }

    public static String buildFuncUrlWithParams(String host, HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes;
        if (params == null || params.isEmpty()) {
            bytes = sb.append(SCHEME_BRANOVIO_FUNC).append("://")
                    .append(host).toString().getBytes();
        } else {
            bytes = sb.append(SCHEME_BRANOVIO_FUNC).append("://")
                    .append(host).append("?").append(PARAM_BODY).append("=")
                    .append(Base64.encodeToString(JSONObject.toJSONString(params).getBytes(), Base64.DEFAULT))
                    .toString().getBytes();
        }
        String fullUrl = null;
        try {
            fullUrl = new String(bytes, CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fullUrl;
    }

    public static String buildUrl(String host) {
        return buildUrlWithParams(host, null);
    }

    public static String buildUrlWithParams(String host, HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes;
        // Same layout as buildFuncUrlWithParams but with the page scheme, which RouterManager
        // sends to the page table rather than to method calls.
        if (params == null || params.isEmpty()) {
            bytes = sb.append(SCHEME_BRANOVIO).append("://")
                    .append(host).toString().getBytes();
        } else {
            bytes = sb.append(SCHEME_BRANOVIO).append("://")
                    .append(host).append("?").append(PARAM_BODY).append("=")
                    .append(Base64.encodeToString(JSONObject.toJSONString(params).getBytes(), Base64.DEFAULT))
                    .toString().getBytes();
        }
        String fullUrl = null;
        try {
            fullUrl = new String(bytes, CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("c---AAAA----", fullUrl);
        return fullUrl;
    }

    /**
     * Returns null for a null intent; otherwise it reads the intent's data URI.
     */
    public static JSONObject parseIntentParams(Intent intent) {
        return (intent == null) ? null : parseUriParams(intent.getData());
    }

    /**
     * Returns null only for a null URI. A URI without a body still yields a JSONObject holding the
     * scheme and host, and these two keys overwrite any keys of the same name from the body.
     */
    public static JSONObject parseUriParams(Uri uri) {
        JSONObject params = null;
        if (uri != null) {
            String body = uri.getQueryParameter(PARAM_BODY);
            if (body != null) {
                // Spaces are turned back into '+' because query decoding reads a literal '+' in
                // the Base64 text as a space.
                byte[] decodedBytes = Base64.decode(body.replace(" ", "+"), Base64.DEFAULT);
                String data = null;
                try {
                    data = new String(decodedBytes, CHARSET_UTF8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params = JSONObject.parseObject(data);
            }
            if (params == null) params = new JSONObject();
            params.put(PARAM_SCHEME, uri.getScheme().toLowerCase());
            params.put(PARAM_HOST, uri.getHost().toLowerCase());
        }
        return params;
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
     */
    public static synchronized boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
