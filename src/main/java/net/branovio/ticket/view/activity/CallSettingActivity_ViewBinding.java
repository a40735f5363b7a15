/*
 * Binds CallSettingActivity's views and click handlers to a view tree and releases them again. The
 * constructor assigns the four view fields and attaches debounced click listeners to the two row
 * containers, which call onViewClicked. It keeps the container views so unbind can detach those
 * listeners. unbind clears every reference and can run only once.
 */
package net.branovio.ticket.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public class CallSettingActivity_ViewBinding implements Unbinder {
  private CallSettingActivity target;

  private View llContainerStatus;
  private View llContainerShowNum;

  @UiThread
  public CallSettingActivity_ViewBinding(CallSettingActivity target) {
    // Uses the window's decor view as the root to search, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallSettingActivity_ViewBinding(final CallSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or wrong view type throws, with the quoted field name
    // in the message.
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvCallShowNum = Utils.findRequiredViewAsType(source, R.id.tv_call_show_num, "field 'tvCallShowNum'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_container_status, "method 'onViewClicked'");
    llContainerStatus = view;
    // The debounced listener ignores further clicks until the main thread runs its posted
    // re-enable, so a quick double tap triggers onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_container_show_num, "method 'onViewClicked'");
    llContainerShowNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallSettingActivity target = this.target;
    // A second unbind finds target null and throws, so the bindings are released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStatus = null;
    target.tvStatus = null;
    target.tvCallShowNum = null;
    target.title = null;

    // Detaching the listeners drops the anonymous listeners' hold on the activity they captured.
    llContainerStatus.setOnClickListener(null);
    llContainerStatus = null;
    llContainerShowNum.setOnClickListener(null);
    llContainerShowNum = null;
  }
}
