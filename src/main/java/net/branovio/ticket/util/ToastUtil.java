/*
 * Shows short or long toasts from a string or a string resource. Every method is static
 * synchronized, so calls from several threads run one at a time on the class lock. showShortApp
 * needs no caller context: it uses the application instance and turns a null or empty message into
 * "".
 */
package net.branovio.ticket.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import net.branovio.ticket.base.APP;

public class ToastUtil {
    public synchronized static void showToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public synchronized static void showLongResource(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public synchronized static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public synchronized static void showShortApp(String msg) {
        String text = TextUtils.isEmpty(msg) ? "" : msg;
        Toast.makeText(APP.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public synchronized static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
