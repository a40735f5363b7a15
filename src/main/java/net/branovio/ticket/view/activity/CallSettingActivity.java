/*
 * Call settings screen showing the agent's current state and outgoing display number. onCreate
 * fills both from cached preferences. Tapping a row opens ChangeCallStateActivity or
 * CallShowNumListActivity for a result. onActivityResult then uses the request code to tell the
 * two apart and updates the matching view from the returned extra.
 */
package net.branovio.ticket.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.StatusBarTintActivity;
import net.branovio.ticket.model.BusyTypeV0;
import net.branovio.ticket.util.ObjectPrefs;

@RouterMap(host = "call_setting")
public class CallSettingActivity extends StatusBarTintActivity {
    /**
     * Request codes pair each launched screen with its branch in onActivityResult; they only need
     * to differ.
     */
    private final int REQUEST_SHOW_NUM = 100;
    private final int REQUEST_STATE = 200;
    @BindView(R.id.iv_status)
    ImageView ivStatus;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_call_show_num)
    TextView tvCallShowNum;
    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_setting);
        refreshStatus();
    }

    /**
     * Reads cached values; any value other than "0" or "1" leaves the status view unchanged.
     */
    private void refreshStatus() {
        title.setText(R.string.call_setting_title_text);

        // Empty-string defaults keep equals safe for missing keys. An empty state matches neither
        // branch below, and an empty number shows the default label.
        String state = (String) ObjectPrefs.getObject("call_state", "");
        String busyValue = (String) ObjectPrefs.getObject("call_busy_value", "");
        String num = (String) ObjectPrefs.getObject("outgoint_num", "");

        // State 1 uses image level 1 and the cached busy reason as text; state 0 uses level 0 and
        // the idle label. The idle entry in ChangeCallStateActivity also has ag_stat 0, so both
        // paths show idle the same way.
        if (state.equals("1")) {//非空闲
            ivStatus.setImageLevel(1);
            tvStatus.setText(busyValue);
        } else if (state.equals("0")) {//空闲
            ivStatus.setImageLevel(0);
            tvStatus.setText("空闲");
        }
        if (!TextUtils.isEmpty(num)) {
            tvCallShowNum.setText(num);
        } else {
            tvCallShowNum.setText("默认");
        }
    }

    @OnClick({R.id.ll_container_status, R.id.ll_container_show_num})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Both screens are started for a result, and the request code decides which branch of
            // onActivityResult handles the reply.
            case R.id.ll_container_status:
                startActivityForResult(new Intent(this, ChangeCallStateActivity.class), REQUEST_STATE);
                break;
            case R.id.ll_container_show_num:
                startActivityForResult(new Intent(this, CallShowNumListActivity.class), REQUEST_SHOW_NUM);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SHOW_NUM:
                // A back press or a cancelled pick returns here, leaving the view as is and
                // returning before super.onActivityResult is reached.
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                // The chosen phone string from CallShowNumListActivity; only the label is updated
                // here.
                String num = data.getStringExtra("result");
                tvCallShowNum.setText(num);
                break;
            case REQUEST_STATE:
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                // The BusyTypeV0 sent back by ChangeCallStateActivity supplies the text from
                // stat_reason and the image level from ag_stat. Choosing the idle entry therefore
                // gives the idle label and level 0.
                BusyTypeV0 state = (BusyTypeV0) data.getSerializableExtra("result");
                tvStatus.setText(state.stat_reason);
                ivStatus.setImageLevel(state.ag_stat);
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
