/*
 * Binds the views of a CallWaitingFragment from its root view into the fragment's fields and sends
 * clicks on the cancel image to the fragment's onViewClicked. The constructor does all lookups and
 * wiring. unbind undoes them by clearing every bound field and the click listener. A second unbind
 * call throws IllegalStateException because the target has already been set to null.
 */
package net.branovio.ticket.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public class CallWaitingFragment_ViewBinding implements Unbinder {
    private CallWaitingFragment target;
    private View clickView;

    @UiThread
    public CallWaitingFragment_ViewBinding(final CallWaitingFragment target, View view) {
        this.target = target;
        target.ivInner = Utils.findRequiredViewAsType(view, R.id.iv_inner, "field 'ivInner'", ImageView.class);
        target.ivOuter = Utils.findRequiredViewAsType(view, R.id.iv_outer, "field 'ivOuter'", ImageView.class);
        target.tvStatus = Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.ivTips = Utils.findRequiredViewAsType(view, R.id.iv_tips, "field 'ivTips'", TextView.class);
        // The cancel view is looked up once, used both as the field and as the click source, and
        // kept in clickView so unbind can detach its listener.
        View view1 = Utils.findRequiredView(view, R.id.iv_cancel, "field 'ivCancel' and method 'onViewClicked'");
        target.ivCancel = Utils.castView(view1, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
        clickView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CallWaitingFragment target = this.target;
        // A null target marks bindings already cleared, so calling unbind twice fails here instead
        // of touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivInner = null;
        target.ivOuter = null;
        target.tvStatus = null;
        target.ivTips = null;
        target.ivCancel = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
