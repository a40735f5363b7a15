/*
 * Picker listing the outgoing display numbers. onCreate starts loadNumList, which shows a loading
 * indicator and fetches the list for the cached company value through AgentService. On success,
 * showNumList builds the adapter, and a tap returns that entry's phone to the starting screen and
 * closes. On error, a short toast shows the message and the list stays empty.
 */
package net.branovio.ticket.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.StatusBarTintActivity;
import net.branovio.ticket.listener.RecordItemClickListener;
import net.branovio.ticket.model.BaseListV0;
import net.branovio.ticket.model.OutGoingNumV0;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.service.AgentService;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.util.ToastUtil;
import net.branovio.ticket.view.adapter.OutGoingNumAdapter;

@RouterMap(host = "call_num_list")
public class CallShowNumListActivity extends StatusBarTintActivity implements RecordItemClickListener {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.rv_num_list)
    RecyclerView rvNumList;
    private AgentService api = new AgentService();
    /**
     * Created only after the list arrives; onItemClick relies on it, and taps can only come from
     * its rows.
     */
    private OutGoingNumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_show_num_list);
        title.setText(R.string.call_show_num);
        // The list's size does not depend on the adapter's contents, letting the RecyclerView skip
        // full layout passes when the data changes.
        rvNumList.setHasFixedSize(true);

        loadNumList();
    }

    private void loadNumList() {
        showLoading("正在拉取数据");
        // A missing company value falls back to an empty string, which is sent as is.
        api.getOutGoingNums((String) ObjectPrefs.getObject("company", ""), new ResultCallback<BaseListV0<OutGoingNumV0>>() {
            @Override
            public void onSuccess(BaseListV0<OutGoingNumV0> result, int code, String message) {
                // The loading indicator is hidden on both outcomes before anything else runs.
                hideLoading();
                showNumList(result.data);
            }

            @Override
            public void onError(BaseError error) {
                hideLoading();
                ToastUtil.showShortApp(error.getMsg());

            }
        });
    }

    private void showNumList(List<OutGoingNumV0> data) {
        // Each call builds a fresh adapter and layout manager, replacing any earlier list.
        adapter = new OutGoingNumAdapter(this, data);
        adapter.setOnItemClickListener(this);
        rvNumList.setLayoutManager(new LinearLayoutManager(this));
        rvNumList.setAdapter(adapter);
    }

    /**
     * Returns the tapped number to the caller as "result".
     */
    @Override
    public void onItemClick(int group, int position, View v) {
        Intent intent = new Intent();
        // group is ignored, and position indexes the adapter's list directly.
        intent.putExtra("result", adapter.getItem(position).phone);
        setResult(RESULT_OK, intent);
        finish();
    }
}
