/*
 * Butter Knife binder for the profile screen. It assigns the eight view fields from the layout and
 * wires the avatar row and the save button to the same showActionSheet handler. Each goes through
 * a debouncing listener that passes the clicked view, so the handler can branch on its id. unbind
 * works once, clearing every field and removing both listeners.
 */
package net.branovio.ticket.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xw.repo.XEditText;

import net.branovio.ticket.R;

public class ChangeUserInfoActivity_ViewBinding implements Unbinder {
  private ChangeUserInfoActivity target;

  /**
   * Kept, along with buttonView, so unbind can remove the two click listeners set here.
   */
  private View changeAvatarView;

  private View buttonView;

  @UiThread
  public ChangeUserInfoActivity_ViewBinding(ChangeUserInfoActivity target) {
    // With no root given, the lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeUserInfoActivity_ViewBinding(final ChangeUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // A missing or mistyped view throws during binding, with the field named in the message.
    target.mRivHead = Utils.findRequiredViewAsType(source, R.id.riv_head, "field 'mRivHead'", ImageView.class);
    target.mIvChoose = Utils.findRequiredViewAsType(source, R.id.iv_choose, "field 'mIvChoose'", ImageView.class);
    // The row is found untyped first so the same view can be cast into the field and also receive
    // the listener.
    view = Utils.findRequiredView(source, R.id.cell_change_avatar, "field 'mCellChangeAvatar' and method 'showActionSheet'");
    target.mCellChangeAvatar = Utils.castView(view, R.id.cell_change_avatar, "field 'mCellChangeAvatar'", LinearLayout.class);
    changeAvatarView = view;
    // The debouncing listener ignores repeat taps until the main thread runs its re-enable post.
    // It passes the row as v, so the handler takes its avatar branch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showActionSheet(v);
      }
    });
    target.mXetName = Utils.findRequiredViewAsType(source, R.id.xet_name, "field 'mXetName'", XEditText.class);
    target.mXetNickname = Utils.findRequiredViewAsType(source, R.id.xet_nickname, "field 'mXetNickname'", XEditText.class);
    target.mXetPhone = Utils.findRequiredViewAsType(source, R.id.xet_phone, "field 'mXetPhone'", XEditText.class);
    target.mXetEmail = Utils.findRequiredViewAsType(source, R.id.xet_email, "field 'mXetEmail'", XEditText.class);
    // The save button shares the handler; its id, R.id.button, selects the submit branch.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'showActionSheet'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showActionSheet(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeUserInfoActivity target = this.target;
    // target is nulled before the fields, so a second unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRivHead = null;
    target.mIvChoose = null;
    target.mCellChangeAvatar = null;
    target.mXetName = null;
    target.mXetNickname = null;
    target.mXetPhone = null;
    target.mXetEmail = null;
    target.mButton = null;

    // Both listeners are removed so the views no longer call into the unbound activity.
    changeAvatarView.setOnClickListener(null);
    changeAvatarView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
