/*
 * Assigns CallShowNumListActivity's title and list views from a view tree and clears them in
 * unbind, which throws if called a second time. The one-argument constructor searches the window's
 * decor view, so the layout must be set first.
 */
package net.branovio.ticket.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public class CallShowNumListActivity_ViewBinding implements Unbinder {
  private CallShowNumListActivity target;

  @UiThread
  public CallShowNumListActivity_ViewBinding(CallShowNumListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallShowNumListActivity_ViewBinding(CallShowNumListActivity target, View source) {
    this.target = target;

    // Both lookups are required: a missing id or mismatched type throws, naming the field.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rvNumList = Utils.findRequiredViewAsType(source, R.id.rv_num_list, "field 'rvNumList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallShowNumListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rvNumList = null;
  }
}
