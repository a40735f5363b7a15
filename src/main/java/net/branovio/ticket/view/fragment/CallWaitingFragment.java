/*
 * Runs the waiting screen for an outgoing call. It places the call through ActiveCallHelper with
 * the number stored under "num" in the bundle given to onInit, and spins two images in opposite
 * directions. After 5000 ms it returns to the dial board through the parent CallMainFragment. The
 * cancel icon asks the agent service to cancel the call and stays disabled until the reply. A
 * single Handler holds the pending return, and both stopAnimation and onDestroyView clear it.
 */
package net.branovio.ticket.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.branovio.ticket.R;
import net.branovio.ticket.base.BaseFragment;
import net.branovio.ticket.model.CommonResultV0;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.service.AgentService;
import net.branovio.ticket.util.ActiveCallHelper;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.util.ToastUtil;

public class CallWaitingFragment extends BaseFragment {

    @BindView(R.id.iv_tips)
    TextView ivTips;
    @BindView(R.id.iv_inner)
    ImageView ivInner;
    @BindView(R.id.iv_outer)
    ImageView ivOuter;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.tv_status)
    TextView tvStatus;

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment;
     * removeCallbacksAndMessages(null) clears everything posted to it.
     */
    private Handler handler = new Handler();
    private AgentService agentService = new AgentService();

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The number is read from the bundle passed to onInit under "num", so that bundle must be
        // non-null.
        startWaiting(savedInstanceState.getString("num"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void startWaiting(String num) {
        ActiveCallHelper.getInstance().call(num);
        startRotation();
        if (handler == null) {
            return;
        }
        // The screen goes back to the board on its own 5000 ms after starting, unless
        // stopAnimation or onDestroyView removes this callback first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroyView drops this return, so the activity is still there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        returnToCallBoard();
                    }
                });
            }
        }, 5000);
    }

    private void startRotation() {
        //自转角度从360逆时针转到0
        RotateAnimation innerAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //自转角度从0顺时针转到360
        RotateAnimation outerAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        innerAnimation.setDuration(2500);//持续时间
        innerAnimation.setRepeatCount(Animation.INFINITE);//重复次数
        innerAnimation.setFillAfter(true);
        innerAnimation.setInterpolator(new LinearInterpolator());//匀速旋转，线性变换

        outerAnimation.setDuration(2000);
        outerAnimation.setRepeatCount(Animation.INFINITE);
        outerAnimation.setFillAfter(true);
        outerAnimation.setInterpolator(new LinearInterpolator());

        // Both images turn about their centres, the inner one once every 2.5 s and the outer one
        // once every 2 s; fillAfter keeps the last transform until clearAnimation runs in
        // stopAnimation.
        ivInner.startAnimation(innerAnimation);
        ivOuter.startAnimation(outerAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the rotation each time the fragment resumes; startAnimation replaces any
        // animation already running on each image.
        startRotation();
    }

    @OnClick(R.id.iv_cancel)
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                cancelWaiting();
                // Disabled right after the request goes out so repeated taps do not send more
                // cancels; each callback re-enables it while the view still exists.
                ivCancel.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void stopAnimation() {
        ivInner.clearAnimation();
        ivOuter.clearAnimation();

        // This also drops the pending 5 s return, so a return through cancel does not trigger a
        // second goBack later.
        handler.removeCallbacksAndMessages(null);
    }

    private void returnToCallBoard() {
        // Stopping first cancels the timer before the parent swaps screens; the parent must be a
        // CallMainFragment, whose goBack shows the board or finishes the activity.
        stopAnimation();

        ((CallMainFragment) getParentFragment()).goBack();
    }

    private void cancelWaiting() {
        String work = (String) ObjectPrefs.getObject("work", "");

        agentService.cancelCall(work, new ResultCallback<CommonResultV0>() {
            @Override
            public void onSuccess(CommonResultV0 data, int code, String msg) {
                // The reply can arrive after the view was destroyed, and then the bound views must
                // not be touched.
                if (getView() == null) return;
                // The timed return may already have gone back to the board.
                if (!isHidden()) returnToCallBoard();
                ivCancel.setEnabled(true);
            }

            @Override
            public void onError(BaseError baseError) {
                // The message goes through the app-level toast before the view check, so it shows
                // even when the fragment's view is gone.
                ToastUtil.showShortApp(baseError.getMsg());
                if (getView() == null) return;
                ivCancel.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending 5 s return would use the views released here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        // The layout must supply iv_tips, iv_inner, iv_outer, iv_cancel and tv_status for the
        // bound fields.
        return R.layout.fragment_call_waiting;
    }
}
