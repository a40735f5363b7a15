/*
 * Settings screen that shows the signed-in user's avatar, name and number from AuthSession,
 * mirrors the push preference in a switch, and offers logout, profile and password screens.
 * initData runs on every resume and after login events: it sets the switch from the session, then
 * asks AccountService for the user and redraws the views on success. Switch changes are written
 * back to the session and throttled through switchLocked, which a delayed main-thread task clears.
 */
package net.branovio.ticket.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;

import net.branovio.ticket.R;
import net.branovio.ticket.base.APP;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.base.BaseFragment;
import net.branovio.ticket.base.GlideUtil;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.service.AccountService;
import net.branovio.ticket.util.EventType;
import net.branovio.ticket.util.MessageEvent;
import net.branovio.ticket.util.ToastUtil;
import net.branovio.ticket.view.activity.ChangePasswordActivity;
import net.branovio.ticket.view.activity.ChangeUserInfoActivity;
import net.branovio.ticket.view.activity.MainActivity;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.site_num)
    TextView siteNumTV;
    @BindView(R.id.username)
    TextView usernameTV;
    @BindView(R.id.avatar_image)
    ImageView avatarIV;

    @BindView(R.id.setting_notification_switch)
    Switch pushSwitch;


    private AccountService userService = new AccountService();

    /**
     * True from an accepted switch change until a delayed reset runs; while true, further toggles
     * are undone.
     */
    private boolean switchLocked = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the views from whatever user the session already holds, before any fetch
        // completes.
        refreshUserInfo();
        return view;
    }

    private void refreshUserInfo() {
        // With no cached user the views keep their layout defaults.
        if (AuthSession.getInstance().user != null) {
            UserVO user = AuthSession.getInstance().user;

            // The query string asks the image host for a 240-pixel-wide circular PNG; the app icon
            // shows until it loads.
            GlideUtil.withSupportFragment(this)
                    .load(user.avatar + "?x-oss-process=image/resize,m_lfit,240,w_240/circle,r_120/format,png")
                    .placeholder(R.mipmap.ic_avatar)
                    .into(avatarIV);

            usernameTV.setText(user.user_name);
            siteNumTV.setText(user.user_num);
        }
    }

    @Override
    public void onEvent(MessageEvent message) {
        if (message.getType() == EventType.LOGIN || message.getType() == EventType.RELOGIN) {
            // Moved onto the UI thread because initData touches views.
            getActivity().runOnUiThread(this::initData);
        }
    }

    @Override
    public void initData() {
        // setChecked notifies the bound change listener when the state actually changes, so this
        // can also run onSwitchValueChanged.
        this.pushSwitch.setChecked(AuthSession.getInstance().getPushMe());
        userService.fetchUser(new ResultCallback<UserVO>() {
            @Override
            public void onSuccess(UserVO userVO, int code, String msg) {
                // Redraws from the session rather than from userVO; a failure leaves the last
                // shown user in place.
                refreshUserInfo();
            }

            @Override
            public void onError(BaseError error) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @OnClick(R.id.setting_logout_cell)
    protected void onLogoutClick() {
        // Only one option, so any index reaching onOtherButtonClick means logout.
        String[] titles = new String[]{
                "退出登录"
        };
        ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(titles)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Order: clear account state, open login, then close the main activity;
                        // the cast needs MainActivity as the host.
                        userService.logout();
                        RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.LOGIN.getHost()));
                        ((MainActivity) getActivity()).finishActivity(true);
                    }
                })
                .show();
    }

    @OnClick(R.id.setting_head_cell)
    protected void onHeadCellClick() {
        startActivity(new Intent(getActivity(), ChangeUserInfoActivity.class));
    }

    @OnClick(R.id.setting_password_cell)
    protected void onChangePasswordBtnClick() {
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }

    @OnCheckedChanged(R.id.setting_notification_switch)
    protected void onSwitchValueChanged(Switch aSwitch) {
        // Every call, accepted or not, queues a reset six seconds later, so an older reset can
        // unlock early: accept at 0 s, reject at 4 s, and a toggle at 6 s is accepted.
        APP.getMainHandler().postDelayed(() -> switchLocked = false, 6000);
        boolean checked = aSwitch.isChecked();
        if (switchLocked) {
            aSwitch.setChecked(!checked);
            ToastUtil.showShort(getActivity(), "操作过于频繁，请稍后再试");
        } else {
            switchLocked = true;
            AuthSession.getInstance().setPushMe(aSwitch.isChecked());
            // Reading the value back detects a failed write: turning on while getPushMe still
            // returns false puts the switch back off and shows the enable-failed toast.
            if (AuthSession.getInstance().getPushMe() != checked) {
                aSwitch.setChecked(AuthSession.getInstance().getPushMe());
                if (checked) {
                    ToastUtil.showShort(getActivity(), "打开通知失败");
                } else {
                    ToastUtil.showShort(getActivity(), "关闭通知失败");
                }
            }
        }
    }
}
