/*
 * Butter Knife binder for the login screen. It assigns the five view fields, including the
 * remember toggle read when the login response arrives, and sends debounced login-button clicks to
 * onViewClicked with the clicked view. unbind may run only once and undoes both.
 */
package net.branovio.ticket.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xw.repo.XEditText;

import net.branovio.ticket.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Held so unbind can detach the login click listener.
   */
  private View loginButtonView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root given, the lookups search the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mXetCompanyNum = Utils.findRequiredViewAsType(source, R.id.xet_company_num, "field 'mXetCompanyNum'", XEditText.class);
    target.mXedWorkNum = Utils.findRequiredViewAsType(source, R.id.xed_work_num, "field 'mXedWorkNum'", XEditText.class);
    target.mXetPwd = Utils.findRequiredViewAsType(source, R.id.xet_pwd, "field 'mXetPwd'", XEditText.class);
    target.mTbRemember = Utils.findRequiredViewAsType(source, R.id.tb_remember, "field 'mTbRemember'", ToggleButton.class);
    // The button is found untyped first so the same view can be cast into the field and also
    // receive the listener.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onViewClicked'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    loginButtonView = view;
    // The debouncing listener ignores repeat taps until the main thread runs its re-enable post,
    // so a quick double tap starts one login.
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
    LoginActivity target = this.target;
    // target is nulled before the fields, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXetCompanyNum = null;
    target.mXedWorkNum = null;
    target.mXetPwd = null;
    target.mTbRemember = null;
    target.mBtnLogin = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
