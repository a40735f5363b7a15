/*
 * Wires MainActivity's tab host and tab bar fields to views found under a given root, and clears
 * them again on unbind. Each binding object can be unbound only once.
 */
package net.branovio.ticket.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.branovio.ticket.R;
import net.branovio.ticket.view.custom.FragmentTabHost;

/**
 * The type Main activity view binding.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The Target.
   */
  private MainActivity target;

  /**
   * Instantiates a new Main activity view binding.
   *
   * @param target the target
   */
  @UiThread public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the lookups only succeed after setContentView
    // has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Instantiates a new Main activity view binding.
   *
   * @param target the target
   * @param source the source
   */
  @UiThread public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a FragmentTabHost, naming the field in the
    // message.
    target.mTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", FragmentTabHost.class);
    target.mTabBar = Utils.findRequiredView(source, R.id.tabbar, "field 'mTabBar'");
  }

  @CallSuper @Override public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is nulled just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabHost = null;
    target.mTabBar = null;
  }
}
