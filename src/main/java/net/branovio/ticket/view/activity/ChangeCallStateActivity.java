/*
 * Screen for switching the agent between idle and a busy reason. loadStates fetches busy types for
 * the cached company. showStates puts a local idle entry at the top and marks the cached
 * selection. A tap sends setIdle for the top row or setBusy for any other, and on success returns
 * the chosen BusyTypeV0 as the result. Tapping the entry that matches the cached call_busy_type
 * closes the screen with no request and no result.
 */
package net.branovio.ticket.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.StatusBarTintActivity;
import net.branovio.ticket.listener.RecordItemClickListener;
import net.branovio.ticket.model.BaseListV0;
import net.branovio.ticket.model.BusyTypeV0;
import net.branovio.ticket.model.CommonResultV0;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.service.AgentService;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.util.ToastUtil;
import net.branovio.ticket.view.adapter.BusyTypeAdapter;

@RouterMap(host = "change_call_state")
public class ChangeCallStateActivity extends StatusBarTintActivity implements RecordItemClickListener {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rv_state_list)
    RecyclerView rvStateList;
    private AgentService api = new AgentService();
    private BusyTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_call_state);
        title.setText("状态");
        loadStates();
    }

    private void loadStates() {
        showLoading("正在拉取数据");
        // On failure only a toast shows; the list stays empty and the screen stays open.
        api.getBusyTypes((String) ObjectPrefs.getObject("company", ""), new ResultCallback<BaseListV0<BusyTypeV0>>() {
            @Override
            public void onSuccess(BaseListV0<BusyTypeV0> result, int code, String message) {
                hideLoading();
                showStates(result.data);
            }

            @Override
            public void onError(BaseError error) {
                hideLoading();
                ToastUtil.showShortApp(error.getMsg());

            }
        });
    }

    private void showStates(List<BusyTypeV0> data) {
        // Cached id of the current selection, compared against each entry's id.
        String state = (String) ObjectPrefs.getObject("call_busy_type", "");
        BusyTypeV0 freeState = new BusyTypeV0();
        freeState.id = 0;
        freeState.ag_stat = 0;
        freeState.stat_reason = "空闲";
        // The idle entry is built locally and inserted at index 0, so data must be a list that
        // allows add. onItemClick treats position 0 as idle because of this insertion.
        data.add(0, freeState);
        adapter = new BusyTypeAdapter(this, data);
        adapter.setOnItemClickListener(this);
        rvStateList.setLayoutManager(new LinearLayoutManager(this));
        rvStateList.setAdapter(adapter);
        // A non-empty cached value must be a decimal id, since Long.valueOf throws on anything
        // else. For example, "3" selects the entry with id 3, and "0" selects the idle entry.
        if (!TextUtils.isEmpty(state)) {
            adapter.setSelectedId(Long.valueOf(state));
        }
    }

    @Override
    public void onItemClick(int group, final int position, View v) {
        final BusyTypeV0 state = adapter.getItem(position);
        // Position 0 is always the inserted idle entry.
        if (position == 0) {
            //切换空闲
            switchState(state);
        } else {
            //切换忙状态
            switchStateWithReason(state);
        }
    }

    private void switchState(final BusyTypeV0 state) {
        // The id is compared as text with the cached value. If the cache holds "0" and idle is
        // tapped, "0".equals("0") is true, so the screen finishes with no result and
        // CallSettingActivity returns early. An empty cache never matches, since ids print as
        // digits.
        if (String.valueOf(state.id).equals(ObjectPrefs.getObject("call_busy_type", ""))) {
            finish();
            return;
        }
        // Only the cached work value is sent for idle. The selection, the result and closing the
        // screen all happen only on success.
        api.setIdle((String) ObjectPrefs.getObject("work", ""), new ResultCallback<CommonResultV0>() {
            @Override
            public void onSuccess(CommonResultV0 result, int code, String message) {
                adapter.setSelectedId(state.id);
                Intent intent = new Intent();
                // BusyTypeV0 is Serializable, which lets the whole entry travel as the result
                // extra.
                intent.putExtra("result", state);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(BaseError error) {
                // On error the screen stays open with the old selection, so another entry can be
                // tapped.
                ToastUtil.showShortApp(error.getMsg());
            }
        });
    }

    private void switchStateWithReason(final BusyTypeV0 state) {
        if (String.valueOf(state.id).equals(ObjectPrefs.getObject("call_busy_type", ""))) {
            finish();
            return;
        }
        // Busy sends the entry's id as text and its reason in addition to the work value.
        api.setBusy((String) ObjectPrefs.getObject("work", ""), String.valueOf(state.id), state.stat_reason, new ResultCallback<CommonResultV0>() {
            @Override
            public void onSuccess(CommonResultV0 result, int code, String message) {
                adapter.setSelectedId(state.id);
                Intent intent = new Intent();
                intent.putExtra("result", state);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(BaseError error) {
                ToastUtil.showShortApp(error.getMsg());
            }
        });
    }
}
