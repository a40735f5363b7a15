/*
 * Binds CallTabFragment's fields and click handling to views in the inflated root. Nine fields are
 * filled and seventeen views get a click listener, and every listener forwards to
 * target.onViewClicked, which must tell the views apart by id. A view that has both a field and a
 * handler is found once and stored in the field and in a private reference. The keypad keys num_1
 * to num_9, num_mi, num_jing and the contacts icon get only a handler. unbind nulls the fields,
 * detaches every listener and can run once per binding.
 */
package net.branovio.ticket.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

/**
 * Declared final, so unbind cannot be overridden and needs no CallSuper marker.
 */
public final class CallTabFragment_ViewBinding implements Unbinder {
  private CallTabFragment target;

  /**
   * Each private view reference is kept only so unbind can clear the click listener set on it;
   * there is one per clickable view, seventeen in all.
   */
  private View settingView;

  private View operationView;

  private View dialView;

  private View deleteView;

  private View numZeroView;

  private View getContactsView;

  private View numOneView;

  private View numTwoView;

  private View numThreeView;

  private View numFourView;

  private View numFiveView;

  private View numSixView;

  private View numSevenView;

  private View numEightView;

  private View numNineView;

  private View numMiView;

  private View numJingView;

  @UiThread
  public CallTabFragment_ViewBinding(final CallTabFragment target, View source) {
    this.target = target;

    View view;
    // The description names the field and the handler and appears in the error when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onViewClicked'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Display-only views are found and type-checked in one call and get no listener.
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    // The field ivAvatar is bound to the id avatar, not iv_avatar, so the layout must use that id.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'ivAvatar'", ImageView.class);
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
    // The number entry is bound as an EditText and gets no click handler here.
    target.etTargetNum = Utils.findRequiredViewAsType(source, R.id.et_target_num, "field 'etTargetNum'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_dial, "field 'btnDial' and method 'onViewClicked'");
    target.btnDial = Utils.castView(view, R.id.btn_dial, "field 'btnDial'", ImageView.class);
    dialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // numZero is stored as a plain View with no cast, unlike the other clickable fields, so a view
    // of any type at num_0 binds.
    view = Utils.findRequiredView(source, R.id.num_0, "field 'numZero' and method 'onViewClicked'");
    target.numZero = view;
    numZeroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here on, views get a handler but no field on the target, so the fragment reaches them
    // only through the view passed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_get_contacts, "method 'onViewClicked'");
    getContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Keys num_1 to num_9 follow the same pattern and differ only in id, which onViewClicked reads
    // from the clicked view.
    view = Utils.findRequiredView(source, R.id.num_1, "method 'onViewClicked'");
    numOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_2, "method 'onViewClicked'");
    numTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_3, "method 'onViewClicked'");
    numThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_4, "method 'onViewClicked'");
    numFourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_5, "method 'onViewClicked'");
    numFiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_6, "method 'onViewClicked'");
    numSixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_7, "method 'onViewClicked'");
    numSevenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_8, "method 'onViewClicked'");
    numEightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_9, "method 'onViewClicked'");
    numNineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // num_mi and num_jing are bound the same way as the digit keys, with a handler and no field.
    view = Utils.findRequiredView(source, R.id.num_mi, "method 'onViewClicked'");
    numMiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.num_jing, "method 'onViewClicked'");
    numJingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * A second call throws, because target is set to null before the fields are cleared.
   */
  @Override
  public void unbind() {
    CallTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine target fields are cleared; the handler-only views never had a field.
    target.ivSetting = null;
    target.ivStatus = null;
    target.ivAvatar = null;
    target.tvStatus = null;
    target.tvOperation = null;
    target.etTargetNum = null;
    target.btnDial = null;
    target.ivDelete = null;
    target.numZero = null;

    // Each of the seventeen listeners is removed before its reference is dropped; they capture
    // target, so leaving them would keep the fragment reachable from its views.
    settingView.setOnClickListener(null);
    settingView = null;
    operationView.setOnClickListener(null);
    operationView = null;
    dialView.setOnClickListener(null);
    dialView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    numZeroView.setOnClickListener(null);
    numZeroView = null;
    getContactsView.setOnClickListener(null);
    getContactsView = null;
    numOneView.setOnClickListener(null);
    numOneView = null;
    numTwoView.setOnClickListener(null);
    numTwoView = null;
    numThreeView.setOnClickListener(null);
    numThreeView = null;
    numFourView.setOnClickListener(null);
    numFourView = null;
    numFiveView.setOnClickListener(null);
    numFiveView = null;
    numSixView.setOnClickListener(null);
    numSixView = null;
    numSevenView.setOnClickListener(null);
    numSevenView = null;
    numEightView.setOnClickListener(null);
    numEightView = null;
    numNineView.setOnClickListener(null);
    numNineView = null;
    numMiView.setOnClickListener(null);
    numMiView = null;
    numJingView.setOnClickListener(null);
    numJingView = null;
  }
}
