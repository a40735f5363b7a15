/*
 * Base activity that every screen extends for shared setup: from onCreate to onDestroy each
 * instance is the app's current activity and an EventBus subscriber. setContentView(int) wraps the
 * inflated layout in a FrameLayout with a LoadingView on top, and the WebViewListener callbacks
 * forward to that overlay; the View overloads add no overlay, so the callbacks then do nothing. An
 * optional local broadcast receiver is registered only between onResume and onPause. Touch
 * dispatch hides the soft keyboard when a tap lands outside the focused EditText.
 */
package net.branovio.ticket.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.List;

import net.branovio.ticket.R;
import net.branovio.ticket.net.NetworkStateReceiver;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.util.MessageEvent;
import net.branovio.ticket.util.NetworkStatusEvent;
import net.branovio.ticket.view.activity.SplashActivity;
import net.branovio.ticket.view.custom.LoadingView;
import net.branovio.ticket.view.custom.WebViewListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity implements WebViewListener {
    protected final String className = getClass().getName();

    protected LayoutInflater layoutInflater;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until setContentView(int) runs; every overlay call checks for null first.
     */
    private LoadingView loadingView;

    /**
     * Subclasses set receiver and receiverFilter before onResume; registration only happens when
     * both are non-null.
     */
    public BroadcastReceiver receiver;

    public IntentFilter receiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP.getInstance().setCurrentActivity(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The focused view recorded at the previous ACTION_UP; isTouchOutsideEditText compares the
     * current touch against it.
     */
    private View lastFocusedView;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is added first and loadingView second, so the overlay is drawn above the
        // screen content.
        ViewGroup rootLayout = new FrameLayout(getAppContext());
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root element's layout attributes are ignored and the
        // FrameLayout gives it default match-parent parameters.
        View layout = layoutInflater.inflate(layoutResID, null, false);
        rootLayout.addView(layout);

        loadingView = new LoadingView(getAppContext());
        loadingView.setOnClickListener(v -> onLoadingClick());
        rootLayout.addView(loadingView);

        // Any view with the id back in a subclass layout acts as the back button.
        if (layout.findViewById(R.id.back) != null) {
            layout.findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        }

        super.setContentView(rootLayout);

        // Binding follows super.setContentView, so the bound views are already part of the
        // activity's window.
        ButterKnife.bind(getActivity());
        // If the network is already down when the screen is built, the overlay shows the
        // disconnected error; SplashActivity is exempt.
        if (!NetworkStateReceiver.isNetworkAvailable() && !(this instanceof SplashActivity)) {
            onError("网络连接断开");
        }
    }

    public JSONObject getIntentJson() {
        return RouterUtils.parseIntentParams(getIntent());
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    @Subscribe()
    public void onEvent(MessageEvent messageEvent) {
    }

    @Subscribe
    public void onEvent(NetworkStatusEvent event) {
        if (!NetworkStateReceiver.isNetworkAvailable() && !(this instanceof SplashActivity)) {
            // Posted to the UI thread because the event may be delivered on the thread that posted
            // it, and the overlay must be changed on the main thread.
            runOnUiThread(() -> onError("网络连接断开"));
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(getActivity());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(getActivity());
    }

    @Override
    protected void onStart() {
        super.onStart();
        APP.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        APP.getInstance().setCurrentActivity(this);
        // Paired with the unregister in onPause, so the receiver only gets broadcasts while this
        // activity is in the foreground.
        if (receiver != null && receiverFilter != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, receiverFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the current activity if it is still this one, so a newer activity is not
        // cleared.
        APP.getInstance().clearCurrentActivity(this);
        EventBus.getDefault().unregister(this);
        // Frees Glide's in-memory image cache whenever any activity is destroyed.
        Glide.get(this).clearMemory();
        Log.w(className, "call destroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected Context getAppContext() {
        return getApplicationContext();
    }

    protected Activity getActivity() {
        return this;
    }

    public void onLoadingClick() {
    }

    /**
     * The overlay callbacks map as follows: refresh calls routeUrl(null), back calls onUrl(null)
     * and forward calls onError(null) on the LoadingView.
     */
    @Override
    public void onRefresh() {
        routeUrl(null);
    }

    @Override
    public void routeUrl(String message) {
        if (loadingView != null)
            loadingView.routeUrl(message);
    }

    @Override
    public void onBack() {
        onUrl(null);
    }

    @Override
    public void onUrl(String message) {
        if (loadingView != null)
            loadingView.onUrl(message);
    }

    @Override
    public void onForward() {
        onError(null);
    }

    @Override
    public void onError(String message) {
        if (loadingView != null)
            loadingView.onError(message);
    }

    @Override
    public void onReload() {
        if (loadingView != null)
            loadingView.onReload();
    }

    // The screens' readable names for the overlay callbacks above.
    public void showLoading() { onRefresh(); }
    public void showLoading(String message) { routeUrl(message); }
    public void showLoadingDialog() { onRefresh(); }
    public void hideLoading() { onReload(); }
    public void showSuccess(String message) { onUrl(message); }
    public void showError(String message) { onError(message); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs only when the finger lifts; all other actions take the branch
        // below.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Recorded after the check, so the next ACTION_UP compares against the view that was
            // focused now.
            lastFocusedView = v;
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch is outside both its
     * bounds and, if there was one, the EditText focused at the previous ACTION_UP. Example: an
     * EditText at window position (0, 100) that is 300 by 50 covers x 0 to 300 and y 100 to 150,
     * so a touch at (150, 400) lies outside it.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean touchOutsideCurrent = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 点击在当前输入框之外时，再与上一次获得焦点的输入框比较
            if (!(event.getX() > left && event.getX() < right &&
                    event.getY() > top && event.getY() < bottom)) {
                View previous = lastFocusedView instanceof EditText ? lastFocusedView : v;
                int[] previousLeftTop = {0, 0};
                previous.getLocationInWindow(previousLeftTop);
                int previousLeft = previousLeftTop[0];
                int previousTop = previousLeftTop[1];
                int previousBottom = previousTop + previous.getHeight();
                int previousRight = previousLeft + previous.getWidth();
                if (!(event.getX() > previousLeft && event.getX() < previousRight &&
                        event.getY() > previousTop && event.getY() < previousBottom))
                    touchOutsideCurrent = true;
            }
        }
        return touchOutsideCurrent;
    }

    /**
     * 权限申请成功的回调
     *
     * @param requestCode 请求码
     * @param perms       申请的权限
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }


    /**
     * 权限申请失败的回调
     *
     * @param requestCode 请求码
     * @param perms       申请的权限
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

}
