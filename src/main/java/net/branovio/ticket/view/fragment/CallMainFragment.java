/*
 * Shows the agent's sign-in state for calls and lets the user switch it through the agent service.
 * When the view is created it queries the state quietly. Later taps on the operation text either
 * query and sign in, or check and sign out, chosen by a Boolean tag on that view that each
 * successful response rewrites. Each branch that changes the display sets four things together so
 * they stay in step: the icon level, the status text, the operation label and the tag (level 0 and
 * "签出" when signed in, level 2 and "签入" when signed out). Back presses and the child waiting
 * screen both go through goBack, which swaps back to the board or finishes the activity.
 */
package net.branovio.ticket.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.branovio.ticket.R;
import net.branovio.ticket.base.BaseFragment;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.model.AgentStatusV0;
import net.branovio.ticket.model.CommonResultV0;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.service.AgentService;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.view.activity.CallWaitingActivity;
import net.branovio.ticket.view.custom.MessageDialog;

/**
 * 通话界面
 */
public class CallMainFragment extends BaseFragment {

    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.iv_status)
    ImageView ivStatus;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_operation)
    TextView tvOperation;

    /**
     * goBack needs callWaitingFragment to be non-null to swap back to the board; while it is null,
     * goBack finishes the activity instead.
     */
    CallBoardFragment callBoardFragment;
    CallWaitingFragment callWaitingFragment;
    /**
     * The status, sign-in and sign-out requests below all go through this one service instance.
     */
    private AgentService agentService = new AgentService();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The board is looked up by the call_board id in the child fragment manager; goBack uses
        // it without a null check, so it must be found here.
        callBoardFragment = (CallBoardFragment) getChildFragmentManager().findFragmentById(R.id.call_board);
        // This is a passive refresh: with false, each agent state only updates the display and
        // never opens a dialog, signs in or shows a state message, though network errors are still
        // shown.
        queryStatus(false);
    }

    @OnClick({R.id.iv_setting, R.id.tv_operation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setting:
                RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.CALL_NUM_LIST.getHost()));
                break;
            case R.id.tv_operation:
                // A missing tag counts as false, so until a response has set it a tap takes the
                // sign-out check path; true means the display says signed out, so the tap tries to
                // sign in.
                boolean signIn = view.getTag() != null ? (boolean) view.getTag() : false;
                if (signIn) {
                    // Example: the tag is true and the service reports state "0", so
                    // queryStatus(true) calls login(false).
                    queryStatus(true);
                } else {
                    // Only states "1" or "2" lead to a sign-out from here; other states only
                    // correct the display or show a message.
                    checkStatus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false in every case, after running goBack for the Back key; other keys do nothing
     * here.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:
                break;
        }
        return false;
    }

    public void openWaitingScreen(String num) {
        Intent intent = new Intent(getContext(), CallWaitingActivity.class);
        startActivity(intent);
    }

    public void goBack() {
        // Both conditions must hold to swap back: the waiting child must exist and the board must
        // be hidden, which means the waiting screen is the one showing; otherwise Back finishes
        // the host activity.
        if (callWaitingFragment != null && callBoardFragment.isHidden()) {
            // commitAllowingStateLoss lets the swap run even after the activity state was saved,
            // with the cost that the change may not survive a restore.
            getChildFragmentManager().beginTransaction().hide(callWaitingFragment).show(callBoardFragment).commitAllowingStateLoss();
            callBoardFragment.clearInput();
        } else {
            getActivity().finish();
        }
    }

    /**
     * showNotice picks both the message and the positive action: true reports the account as
     * signed in elsewhere and re-signs through signIn, while false asks whether to sign in again
     * and uses login(false), which reports errors.
     */
    public void showReloginDialog(boolean showNotice) {
        new MessageDialog(getActivity()).init().setTitle("提示")
                .setMessage(showNotice ? "您的账号已在其他地方签入" : "当前是未签入状态，是否重新签入")
                .setNegativeButton("取消")
                .setPositiveButton("重新签入", view -> {
                    if (showNotice) {
                        signIn();
                    } else {
                        login(false);
                    }
                }).show();
    }

    /**
     * Signs in with the saved "work" value and the session user's SMS phone, then sets the
     * signed-in display with tag false; silent only hides the error message, and success always
     * shows one.
     */
    public void login(boolean silent) {
        String phone = AuthSession.getInstance().user.user_sms_phone;
        String work = (String) ObjectPrefs.getObject("work", "");
        agentService.login(work, phone, new ResultCallback<AgentStatusV0>() {
            @Override
            public void onSuccess(AgentStatusV0 data, int code, String msg) {
                ivStatus.setImageLevel(0);
                tvStatus.setText("通话(已签入)");
                tvOperation.setTag(false);
                tvOperation.setText("签出");
                showMessage("签入成功");
            }

            @Override
            public void onError(BaseError baseError) {
                if (!silent)
                    showError(baseError.getMsg());
            }
        });
    }

    /**
     * Called only from checkStatus for states "1" or "2"; on success it shows the signed-out
     * display and sets the tag to true, so the next tap signs in.
     */
    private void signOut() {
        String work = (String) ObjectPrefs.getObject("work", "");
        agentService.logout(work, new ResultCallback<CommonResultV0>() {
            @Override
            public void onSuccess(CommonResultV0 data, int code, String msg) {
                ivStatus.setImageLevel(2);
                tvStatus.setText("通话(已签出)");
                tvOperation.setText("签入");
                tvOperation.setTag(true);
                showMessage("签出成功");
            }

            @Override
            public void onError(BaseError baseError) {
                showError(baseError.getMsg());
            }
        });
    }

    /**
     * Unlike login, this calls loginWithType with type 2 and expects a CommonResultV0; the relogin
     * dialog uses it when the account was reported signed in elsewhere, and success sets the same
     * signed-in display.
     */
    private void signIn() {
        String work = (String) ObjectPrefs.getObject("work", "");
        String phone = AuthSession.getInstance().user.user_sms_phone;
        agentService.loginWithType(work, 2, phone, new ResultCallback<CommonResultV0>() {
            @Override
            public void onSuccess(CommonResultV0 data, int code, String msg) {
                ivStatus.setImageLevel(0);
                tvStatus.setText("通话(已签入)");
                tvOperation.setText("签出");
                tvOperation.setTag(false);
                showMessage("签入成功");
            }

            @Override
            public void onError(BaseError baseError) {
                showError(baseError.getMsg());
            }
        });
    }

    /**
     * Checks the agent state before signing out: states "10" and "0" only correct the display to
     * signed out without another request, while "4", "5" and any other value show a message and
     * leave the display as it was.
     */
    private void checkStatus() {
        String work = (String) ObjectPrefs.getObject("work", "");
        agentService.getStatus(work, new ResultCallback<AgentStatusV0>() {
            @Override
            public void onSuccess(AgentStatusV0 data, int code, String msg) {
                // equals is called on agentState, so the response must carry a non-null state.
                if (data.agentState.equals("1") || data.agentState.equals("2")) {
                    signOut();
                } else if (data.agentState.equals("10") || data.agentState.equals("0")) {
                    ivStatus.setImageLevel(2);
                    tvStatus.setText("通话(已签出)");
                    tvOperation.setText("签入");
                    tvOperation.setTag(true);
                } else if (data.agentState.equals("4")) {
                    showError("当前线路正忙，请稍后再试");
                } else if (data.agentState.equals("5")) {
                    showError("当前为事后处理时间，请稍后再试");
                } else {
                    showError("当前坐席状态异常，请稍后再试");
                }
            }

            @Override
            public void onError(BaseError baseError) {
                showError(baseError.getMsg());
            }
        });
    }

    /**
     * With showPromot true (a tap while shown as signed out): states "1"/"2" with agType 1 open
     * the signed-in-elsewhere dialog, "10"/"0" sign in via login(false), and "4", "5" or others
     * show a message. With false (first load), the same states only set the display, and "4", "5"
     * and others leave it untouched.
     */
    private void queryStatus(boolean showPromot) {
        String work = (String) ObjectPrefs.getObject("work", "");
        agentService.getStatus(work, new ResultCallback<AgentStatusV0>() {
            @Override
            public void onSuccess(AgentStatusV0 data, int code, String msg) {
                if (data.agentState.equals("1") || data.agentState.equals("2")) {
                    // Only agType 1 is displayed as signed out despite state "1" or "2"; any other
                    // agType counts as signed in. Example: state "2", agType 1 and showPromot true
                    // lead to showReloginDialog(true), then to signIn on confirm.
                    if (data.agType == 1) {
                        if (showPromot)
                            showReloginDialog(true);
                        else {
                            ivStatus.setImageLevel(2);
                            tvStatus.setText("通话(已签出)");
                            tvOperation.setText("签入");
                            tvOperation.setTag(true);
                        }
                    } else {
                        ivStatus.setImageLevel(0);
                        tvStatus.setText("通话(已签入)");
                        tvOperation.setText("签出");
                        tvOperation.setTag(false);
                    }
                } else if (data.agentState.equals("10") || data.agentState.equals("0")) {
                    if (showPromot)
                        login(false);
                    else {
                        ivStatus.setImageLevel(2);
                        tvStatus.setText("通话(已签出)");
                        tvOperation.setText("签入");
                        tvOperation.setTag(true);
                    }
                } else if (data.agentState.equals("4")) {
                    if (showPromot)
                        showError("当前线路正忙，请稍后再试");
                } else if (data.agentState.equals("5")) {
                    if (showPromot)
                        showError("当前为事后处理时间，请稍后再试");
                } else {
                    if (showPromot)
                        showError("当前坐席状态异常，请稍后再试");
                }
            }

            @Override
            public void onError(BaseError baseError) {
                // Network errors are shown whatever showPromot is, so the quiet first-load query
                // can still show a message.
                showError(baseError.getMsg());
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The layout must supply the five bound ids and, for onViewCreated, a child fragment with
        // the id call_board.
        return R.layout.fragment_call_main;
    }
}
