/*
 * Base of the call screens: a BaseActivity that also hands out itself as context, its intent
 * extras, the inflater of its layout and a plain message toast.
 */
package net.branovio.ticket.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.branovio.ticket.util.ToastUtil;

public abstract class StatusBarTintActivity extends BaseActivity {
    protected Activity mActivity = this;

    public Context getContext() {
        return getActivity();
    }

    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    public LayoutInflater getInflater() {
        return layoutInflater;
    }

    public void showMessage(String message) {
        ToastUtil.showShortApp(message);
    }
}
