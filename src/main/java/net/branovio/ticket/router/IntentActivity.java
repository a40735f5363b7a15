/*
 * Serves as a pass-through screen for an incoming route URI. It looks up the URI's host in
 * RouterManager and sends the user to login when the target needs a session that isn't valid.
 * Otherwise it starts the target with the same URI as its data. With a request_code in the body it
 * stays open and hands the target's result back to its own caller; without one it finishes as soon
 * as the target starts.
 */
package net.branovio.ticket.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import net.branovio.core.router.RouteTarget;
import net.branovio.ticket.R;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.util.ToastUtil;

public class IntentActivity extends Activity {

    /**
     * Holds the request_code string from the URI body. Null or empty means no result is awaited;
     * otherwise its integer value is matched against incoming result codes.
     */
    private String requestCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri intentUri = getIntent().getData();
        if (savedInstanceState != null) {
            // Recreated while the target is open: keep waiting for its result, as openUri left it.
            requestCode = (String) RouterUtils.parseUriParams(intentUri).get(RouterUtils.REQUEST_CODE);
        } else if (RouterManager.getInstance().findActivity(intentUri) != null) {
            openUri(intentUri);
        } else {
            showPageNotExist();
        }
    }

    private void openUri(Uri uri) {
        RouteTarget target = RouterManager.getInstance().findActivity(uri);
        if (null == target) {
            showPageNotExist();
            return;
        }
        if (target.getNeedLogin() && !AuthSession.getInstance().isTokenValid()) {
            RouterManager.getInstance().openLogin();
            finish();
            return;
        }
        Intent intent = new Intent(this, target.getTargetClass());
        intent.setData(uri);
        JSONObject ret = RouterUtils.parseUriParams(uri);
        if (ret != null) {
            requestCode = (String) ret.get(RouterUtils.REQUEST_CODE);
        }
        if (TextUtils.isEmpty(requestCode)) {
            startActivity(intent);
            finish();
        } else {
            // Example: a body that decodes to {"request_code":"7"} starts the target with code 7
            // and leaves this activity open until onActivityResult receives 7.
            startActivityForResult(intent, Integer.parseInt(requestCode));
        }
    }

    private void showPageNotExist() {
        ToastUtil.showToast(this, R.string.page_is_not_exist);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Integer.parseInt(this.requestCode)) {
            // The target's result code and data are passed straight through to whoever started
            // this activity.
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
