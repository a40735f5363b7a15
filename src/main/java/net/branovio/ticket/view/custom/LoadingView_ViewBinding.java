/*
 * Fills LoadingView's progress bar, notice icon and text fields from views found under a root, and
 * nulls them on unbind. Each binding object can be unbound only once.
 */
package net.branovio.ticket.view.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

/**
 * The type Loading view view binding.
 */
public class LoadingView_ViewBinding implements Unbinder {
  /**
   * The Target.
   */
  private LoadingView target;

  /**
   * Instantiates a new Loading view view binding.
   *
   * @param target the target
   */
  @UiThread public LoadingView_ViewBinding(LoadingView target) {
    // The view is its own root, because LoadingView inflates its layout into itself before
    // binding.
    this(target, target);
  }

  /**
   * Instantiates a new Loading view view binding.
   *
   * @param target the target
   * @param source the source
   */
  @UiThread public LoadingView_ViewBinding(LoadingView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progressBar'", ProgressBar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.loading_notice, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'textView'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    LoadingView target = this.target;
    // Unbinding twice throws, since the target is cleared on the first call and the fields are
    // nulled after it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.imageView = null;
    target.textView = null;
  }
}
