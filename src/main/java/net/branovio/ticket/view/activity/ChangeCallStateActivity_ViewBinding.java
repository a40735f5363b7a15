/*
 * Assigns ChangeCallStateActivity's title and state list views from a view tree and nulls them
 * again in unbind, which throws on a second call. The one-argument constructor searches the
 * window's decor view, so the content view must be set before binding.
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

public class ChangeCallStateActivity_ViewBinding implements Unbinder {
  private ChangeCallStateActivity target;

  @UiThread
  public ChangeCallStateActivity_ViewBinding(ChangeCallStateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeCallStateActivity_ViewBinding(ChangeCallStateActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Both lookups are required: a missing id or wrong type throws, naming the field.
    target.rvStateList = Utils.findRequiredViewAsType(source, R.id.rv_state_list, "field 'rvStateList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeCallStateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rvStateList = null;
  }
}
