/*
 * Sign-in screen, reached through the router under the login host. It pre-fills company number,
 * work number and password from the last saved login, checks that none is empty, and calls the
 * account service. After a successful login it stores or clears the remembered credentials
 * according to the toggle, writes company and work number to ObjectPrefs, calls setPushMe(true),
 * then fetches the user profile. Only when that second call succeeds does it route to the main
 * host and close. If either call fails, the server message is shown and the screen stays open.
 */
package net.branovio.ticket.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xw.repo.XEditText;

import java.util.Map;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.service.AccountService;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.util.ObjectPrefs;

@RouterMap(host = "login")
public class LoginActivity extends BaseActivity {
    @BindView(R.id.xet_company_num)
    XEditText mXetCompanyNum;
    @BindView(R.id.xed_work_num)
    XEditText mXedWorkNum;
    @BindView(R.id.xet_pwd)
    XEditText mXetPwd;
    @BindView(R.id.tb_remember)
    ToggleButton mTbRemember;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    private AccountService apiClient = new AccountService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // A key with no value yields null text, which the field shows as empty.
        Map<String, String> lastLoginInfo = AuthSession.getInstance().getLastLoginParams();
        mXetCompanyNum.setText(lastLoginInfo.get("company"));
        mXedWorkNum.setText(lastLoginInfo.get("work"));
        mXetPwd.setText(lastLoginInfo.get("password"));
    }

    @OnClick(R.id.btn_login)
    public void onViewClicked(View view) {
        String companyNum = mXetCompanyNum.getText().toString();
        String workNum = mXedWorkNum.getText().toString();
        String pwd = mXetPwd.getText().toString();
        if (validateInputs(companyNum, workNum, pwd)) {
            showLoading("登录中");
            apiClient.login(companyNum, workNum, pwd, new ResultCallback<TokenVO>() {
                @Override
                public void onSuccess(TokenVO data, int code, String message) {
                    // The toggle is read when the response arrives, not when the button was
                    // pressed.
                    if (mTbRemember.isChecked()) {
                        // Remembering writes both the last-login record and the saved login.
                        AuthSession.getInstance().saveLastLogin(companyNum, workNum, pwd);
                        AuthSession.getInstance().saveLogin(companyNum, workNum, pwd);
                    } else {
                        // When the toggle is off, the last-login record is cleared with nulls and
                        // rememberMe is turned off before the session is persisted.
                        AuthSession.getInstance().saveLastLogin(null, null, null);
                        AuthSession.getInstance().rememberMe = false;
                        AuthSession.getInstance().persist();
                    }
                    // The routed call screens read the agent's company and work number here.
                    ObjectPrefs.put("company", companyNum);
                    ObjectPrefs.put("work", workNum);
                    AuthSession.getInstance().setPushMe(true);
                    // The profile is fetched only after the credentials are handled, so a failed
                    // profile call still leaves them stored.
                    fetchUserInfo();
                }

                @Override
                public void onError(BaseError error) {
                    showError(error.getMsg());
                }
            });
        }
    }

    /**
     * Second step of login. The profile result is not read here. Success shows a message and, 500
     * ms later, routes to the main host URL built by RouterUtils, then finishes so back does not
     * return to this screen.
     */
    private void fetchUserInfo() {
        apiClient.fetchUser(new ResultCallback<UserVO>() {
            @Override
            public void onSuccess(UserVO data, int code, String message) {
                showSuccess("登录成功");
                new Handler().postDelayed(() -> {
                    RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.MAIN.getHost()));
                    finish();
                }, 500);
            }

            @Override
            public void onError(BaseError error) {
                showError(error.getMsg());
            }
        });
    }

    /**
     * Checks company, work number and password in that order and stops at the first empty one,
     * returning true only if all are filled. Values are not trimmed, so a single space passes.
     */
    private boolean validateInputs(String companyNum, String workNum, String pwd) {
        boolean isValidated = false;
        if (TextUtils.isEmpty(companyNum)) {
            showError("请输入企业账号");
        } else if (TextUtils.isEmpty(workNum)) {
            showError("请输入工号");
        } else if (TextUtils.isEmpty(pwd)) {
            showError("请输入密码");
        } else {
            isValidated = true;
        }
        return isValidated;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
