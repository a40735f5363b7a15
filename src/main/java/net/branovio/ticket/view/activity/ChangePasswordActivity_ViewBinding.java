/*
 * Butter Knife binder that fills the password screen's four view fields from its layout and sends
 * confirm-button clicks to onConfirmBtnClicked. unbind reverses this once, clearing the fields and
 * detaching the listener.
 */
package net.branovio.ticket.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xw.repo.XEditText;

import net.branovio.ticket.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View confirmButtonView;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // With no explicit root view, the lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and the
    // message names the field.
    target.mXetOldPwd = Utils.findRequiredViewAsType(source, R.id.xet_old_pwd, "field 'mXetOldPwd'", XEditText.class);
    target.mXetNewPwd = Utils.findRequiredViewAsType(source, R.id.xet_new_pwd, "field 'mXetNewPwd'", XEditText.class);
    target.mXetConfirmPwd = Utils.findRequiredViewAsType(source, R.id.xet_confirm_pwd, "field 'mXetConfirmPwd'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onConfirmBtnClicked'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    // The button view is kept so unbind can remove the listener set on it.
    confirmButtonView = view;
    // The debouncing listener ignores repeat clicks until the main thread runs its re-enable post,
    // so a quick double tap sends one change request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // target is cleared before the fields, so a second unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXetOldPwd = null;
    target.mXetNewPwd = null;
    target.mXetConfirmPwd = null;
    target.mBtnConfirm = null;

    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
