// Stand-in for DSBridge's DWebView (wendu.dsbridge): an X5 WebView whose page and app call each other.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The page calls an app method with {@code window._dsbridge.call(name, jsonArgs)}; the app calls a
 * page handler, a function on {@code window}, with {@link #callHandler}.
 */
public class DWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the object's public {@link JavascriptInterface} methods taking one JSONObject callable
     * from the page's scripts.
     */
    public void setJavascriptInterface(Object object) {
        addJavascriptInterface(new Bridge(object), BRIDGE_NAME);
    }

    /**
     * Calls the page's handler with the arguments and hands its answer (JSON text) to the callback.
     */
    public void callHandler(String handlerName, Object[] args, OnReturnValue callback) {
        JSONArray arguments = new JSONArray();
        if (args != null) {
            for (Object arg : args) arguments.put(arg);
        }
        String script = "(function(){var h=window[" + JSONObject.quote(handlerName) + "];"
                + "return typeof h==='function'?h.apply(window," + arguments + "):undefined;})()";
        evaluateJavascript(script, value -> {
            if (callback != null) callback.onValue(value);
        });
    }

    private static class Bridge {

        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        @JavascriptInterface
        public String call(String method, String args) {
            try {
                Method m = target.getClass().getMethod(method, JSONObject.class);
                if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                    Log.w(BRIDGE_NAME, "not callable from the page: " + method);
                    return null;
                }
                Object result = m.invoke(target, args == null || args.isEmpty() ? new JSONObject() : new JSONObject(args));
                return result == null ? null : String.valueOf(result);
            } catch (Exception e) {
                Log.e(BRIDGE_NAME, "call " + method + " failed", e);
                return null;
            }
        }
    }
}
