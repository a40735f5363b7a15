/*
 * Base fragment built like BaseActivity: onCreateView wraps the layout from getLayoutId in a
 * FrameLayout with a LoadingView on top, binds ButterKnife to that root, and sends WebViewListener
 * callbacks to the overlay. EventBus registration lasts from onCreate to onDestroy, so it survives
 * view recreation, while the ButterKnife binding is released in onDestroyView. An optional local
 * receiver is registered with the host activity only while the fragment is resumed.
 */
package net.branovio.ticket.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.branovio.ticket.R;
import net.branovio.ticket.util.MessageEvent;
import net.branovio.ticket.util.ToastUtil;
import net.branovio.ticket.view.custom.LoadingView;
import net.branovio.ticket.view.custom.WebViewListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment implements WebViewListener {
    protected final String className = getClass().getName();

    protected LoadingView loadingView;

    public Unbinder unbinder;

    public SwipeRefreshLayout swipeRefreshLayout;

    public BroadcastReceiver receiver;

    public IntentFilter receiverFilter;

    /**
     * Returns the host activity's application context; getActivity is null while detached, so call
     * this only while the fragment is attached.
     */
    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    protected Fragment getFragment() {
        return this;
    }

    /**
     * The later support library's requireView, which the Kotlin call screens use: the view made in
     * onCreateView, or an IllegalStateException outside the view's lifetime.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    /**
     * Redraws the screen from current data; screens that can go stale override it.
     */
    public void refreshUi() {
    }

    /**
     * Runs once the host activity is created, with the fragment's saved state.
     */
    protected void onInit(Bundle savedInstanceState) {
    }

    @Subscribe()
    public void onEvent(MessageEvent messageEvent) {
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootLayout = new FrameLayout(getContext());
        // Inflated with no parent, so the FrameLayout supplies default match-parent layout
        // parameters.
        View layout = inflater.inflate(getLayoutId(), null, false);
        rootLayout.addView(layout);

        // Added after the layout, so the overlay is drawn above it.
        loadingView = new LoadingView(getContext());
        loadingView.setOnClickListener(v -> onLoadingClick());
        rootLayout.addView(loadingView);

        if (layout.findViewById(R.id.back) != null) {
            // Unlike BaseActivity, the back view calls the onBackClick hook, which does nothing
            // unless a subclass overrides it.
            layout.findViewById(R.id.back).setOnClickListener(view -> onBackClick());
        }
        // The Unbinder is kept so onDestroyView can release the views bound here.
        unbinder = ButterKnife.bind(this, rootLayout);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInit(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses set both receiver and receiverFilter before onResume; onPause unregisters the
        // receiver.
        if (receiver != null && receiverFilter != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, receiverFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.w(className, "call destroy");
    }

    public void onLoadingClick() {
    }

    public void onBackClick() {
    }

    /**
     * Mapping: refresh calls routeUrl(null), back calls onUrl(null) and forward calls
     * onError(null) on the overlay.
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

    // The call screens' names for the overlay callbacks above, and their plain message toast.
    public void showLoading() { onRefresh(); }
    public void hideLoading() { onReload(); }
    public void showSuccess(String message) { onUrl(message); }
    public void showSuccessToast(String message) { showSuccess(message); }
    public void showError(String message) { onError(message); }
    public void showMessage(String message) { ToastUtil.showShortApp(message); }
    public void showToast(String message) { showMessage(message); }

}
