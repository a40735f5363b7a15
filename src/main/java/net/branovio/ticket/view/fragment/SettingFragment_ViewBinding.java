/*
 * Connects SettingFragment to its inflated layout: the constructor finds each view by id, stores
 * it in the fragment's fields and attaches listeners that call the fragment's handlers, and unbind
 * undoes all of it. The four View fields keep the views that carry listeners so unbind can detach
 * them after the fragment fields are cleared.
 */
package net.branovio.ticket.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    private View switchView;
    private View logoutCellView;
    private View headCellView;
    private View passwordCellView;

    @UiThread
    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has another type, so a
        // layout change fails here at bind time rather than later.
        target.avatarIV = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarIV'", ImageView.class);
        target.usernameTV = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameTV'", TextView.class);
        target.siteNumTV = Utils.findRequiredViewAsType(source, R.id.site_num, "field 'siteNumTV'", TextView.class);
        view = Utils.findRequiredView(source, R.id.setting_notification_switch, "field 'pushSwitch' and method 'onSwitchValueChanged'");
        target.pushSwitch = Utils.castView(view, R.id.setting_notification_switch, "field 'pushSwitch'", Switch.class);
        switchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onSwitchValueChanged(Utils.castParam(buttonView, "onCheckedChanged", 0, "onSwitchValueChanged", 0, Switch.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_logout_cell, "method 'onLogoutClick'");
        logoutCellView = view;
        // DebouncingOnClickListener drops a click that arrives before its posted re-enable runs,
        // so a rapid double tap opens one sheet or screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLogoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_head_cell, "method 'onHeadCellClick'");
        headCellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeadCellClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_password_cell, "method 'onChangePasswordBtnClick'");
        passwordCellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangePasswordBtnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingFragment target = this.target;
        // A second unbind throws, because the first one nulls target just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment fields keeps the fragment from holding views after its view is
        // destroyed.
        target.avatarIV = null;
        target.usernameTV = null;
        target.siteNumTV = null;
        target.pushSwitch = null;

        ((CompoundButton) switchView).setOnCheckedChangeListener(null);
        switchView = null;
        logoutCellView.setOnClickListener(null);
        logoutCellView = null;
        headCellView.setOnClickListener(null);
        headCellView = null;
        passwordCellView.setOnClickListener(null);
        passwordCellView = null;
    }
}
