/*
 * Connects CallSettingActivity to its layout in two ways. Five display views go into activity
 * fields: sign-in type, shown number, title, status text and status icon. Three container views
 * get click listeners that all forward to the single target.onViewClicked(View), so that handler
 * must tell them apart by the view it receives. The containers stay in this class's own fields
 * because unbind must detach their listeners, not just drop references.
 */
package net.branovio.ticket.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public final class CallSettingActivity_ViewBinding implements Unbinder {
    private CallSettingActivity target;

    /**
     * Held only so that unbind can remove the click listeners; the activity never receives these
     * three container views.
     */
    private View viewSignInTypeContainer;
    private View viewShowNumContainer;
    private View viewStatusContainer;

    @UiThread
    public CallSettingActivity_ViewBinding(CallSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CallSettingActivity_ViewBinding(final CallSettingActivity target, View source) {
        this.target = target;

        target.signInTypeTv = Utils.findRequiredViewAsType(source, R.id.signInTypeTv, "field 'signInTypeTv'", TextView.class);
        target.tvCallShowNum = Utils.findRequiredViewAsType(source, R.id.tv_call_show_num, "field 'tvCallShowNum'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
        viewSignInTypeContainer = Utils.findRequiredView(source, R.id.agentSignInTypeContainer, "method 'onViewClicked'");
        // DebouncingOnClickListener ignores a click that arrives before it re-enables, so a fast
        // double tap reaches onViewClicked only once.
        viewSignInTypeContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        viewShowNumContainer = Utils.findRequiredView(source, R.id.ll_container_show_num, "method 'onViewClicked'");
        viewShowNumContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        viewStatusContainer = Utils.findRequiredView(source, R.id.ll_container_status, "method 'onViewClicked'");
        viewStatusContainer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        CallSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.signInTypeTv = null;
        target.tvCallShowNum = null;
        target.title = null;
        target.tvStatus = null;
        target.ivStatus = null;

        // Removing each listener releases the anonymous class and the activity it captured, which
        // nulling target alone would not do.
        viewSignInTypeContainer.setOnClickListener(null);
        viewSignInTypeContainer = null;
        viewShowNumContainer.setOnClickListener(null);
        viewShowNumContainer = null;
        viewStatusContainer.setOnClickListener(null);
        viewStatusContainer = null;
    }
}
