/*
 * Binds CallMainFragment's annotated fields and click handler to views in the inflated root. The
 * constructor fills five fields and sends clicks on iv_setting and tv_operation to onViewClicked;
 * unbind reverses this and may run once.
 */
package net.branovio.ticket.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public class CallMainFragment_ViewBinding implements Unbinder {
    private CallMainFragment target;

    /**
     * These references are kept only so unbind can detach the listeners from the two clickable
     * views.
     */
    private View settingView;
    private View operationView;

    @UiThread
    public CallMainFragment_ViewBinding(final CallMainFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description if the id is absent, and castView checks
        // the type, so a layout mismatch shows up when binding.
        view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onViewClicked'");
        target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
        settingView = view;
        // Both clickable views share onViewClicked, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_operation, "field 'tvOperation' and method 'onViewClicked'");
        target.tvOperation = Utils.castView(view, R.id.tv_operation, "field 'tvOperation'", TextView.class);
        operationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CallMainFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.ivSetting = null;
        target.frame = null;
        target.ivStatus = null;
        target.tvStatus = null;
        target.tvOperation = null;

        // The listeners capture target, so removing them stops the views from keeping the fragment
        // reachable.
        settingView.setOnClickListener(null);
        settingView = null;
        operationView.setOnClickListener(null);
        operationView = null;
    }
}
