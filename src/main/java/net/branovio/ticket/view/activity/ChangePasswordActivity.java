/*
 * Screen for changing the signed-in account's password. On open it focuses the old-password field
 * and raises the keyboard after a short delay. The confirm button checks the three fields on the
 * device before sending the old and new password to the account service. Checking stops at the
 * first problem, so a request goes out only when no field is empty and both new entries match. On
 * success the screen shows a message and closes itself half a second later.
 */
package net.branovio.ticket.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.xw.repo.XEditText;

import java.util.Timer;
import java.util.TimerTask;

import net.branovio.ticket.R;
import net.branovio.ticket.service.AccountService;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseActivity {
    @BindView(R.id.xet_old_pwd)
    XEditText mXetOldPwd;
    @BindView(R.id.xet_new_pwd)
    XEditText mXetNewPwd;
    @BindView(R.id.xet_confirm_pwd)
    XEditText mXetConfirmPwd;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;

    /**
     * Service client for the change request, created with the activity, so each screen instance
     * has its own.
     */
    private AccountService apiClient = new AccountService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mXetOldPwd.setFocusable(true);
        mXetOldPwd.requestFocus();
        // The keyboard request is deferred 200 ms by a one-shot timer; the task cancels the timer
        // after its single run so the timer thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mXetOldPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mXetOldPwd, 0);
                timer.cancel();
            }
        }, 200);
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmBtnClicked() {
        String oldPwd = mXetOldPwd.getText().toString();
        String newPwd = mXetNewPwd.getText().toString();
        String confirmPwd = mXetConfirmPwd.getText().toString();
        if (validateInputs(oldPwd, newPwd, confirmPwd)) {
            showLoading();
            // Only the old and new password are sent; the confirmation entry is checked only on
            // the device.
            apiClient.changePassword(oldPwd, newPwd, new ResultCallback<BaseResultVO>() {
                @Override
                public void onSuccess(BaseResultVO data, int code, String message) {
                    showSuccess("修改成功");
                    // Finish is posted 500 ms later so the success message is visible before the
                    // screen closes.
                    new Handler().postDelayed(() -> finish(), 500);
                }

                @Override
                public void onError(BaseError error) {
                    showError(error.getMsg());
                }
            });
        }
    }

    /**
     * Returns true only when all three fields are non-empty and the two new entries are equal.
     * Each failure shows one error and skips the later checks, e.g. an empty old password with
     * mismatched new entries reports only the missing old password.
     */
    private boolean validateInputs(String oldPwd, String newPwd, String confirmPwd) {
        boolean result = false;
        if (TextUtils.isEmpty(oldPwd)) {
            showError("请输入旧密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            showError("请输入新密码");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            showError("请再次输入新密码");
        } else if (!newPwd.equals(confirmPwd)) {
            showError("新密码两次输入不一致，请重新输入");
        } else {
            result = true;
        }
        return result;
    }
}
