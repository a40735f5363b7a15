/*
 * Binds call records to rows inflated from item_call_record. Each row shows the phone, attribution
 * and start time, plus the call type or, for missed calls, the close reason. Click listeners are
 * attached on every bind and read the row's position at click time. That position is converted to
 * an index in data by removing the refresh header count. The adapter keeps the caller's list
 * itself, not a copy, so it shows later changes once notified.
 */
package net.branovio.ticket.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.branovio.ticket.R;
import net.branovio.ticket.listener.RecordItemClickListener;
import net.branovio.ticket.model.CallRecordItemInfo;
import net.branovio.ticket.model.CallType;
import net.branovio.ticket.model.CloseReasonType;
import net.branovio.ticket.view.recyclerview.PullToRefreshRecyclerView;

/**
 * Rows of call records. A tap on the dial icon reports event 0, a tap elsewhere on the row event 1,
 * with the record's position in data.
 */
public class CallRecordListAdapter extends RecyclerView.Adapter<CallRecordListAdapter.ViewHolder> {
    private Context context;
    private List<CallRecordItemInfo> data;
    private PullToRefreshRecyclerView recyclerView;
    private RecordItemClickListener listener;
    // Missed calls show why the call ended instead of its direction
    private boolean missedCall;

    public CallRecordListAdapter(Context context, List<CallRecordItemInfo> data, PullToRefreshRecyclerView recyclerView) {
        this.context = context;
        this.data = data;
        this.recyclerView = recyclerView;
    }

    public void setRecordItemClickListener(RecordItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before rows are bound; rows already bound keep their old text and colour until
     * rebound.
     */
    public void setMissedCall(boolean missedCall) {
        this.missedCall = missedCall;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CallRecordItemInfo record = data.get(position);
        holder.tvPhone.setText(record.getCus_phone());
        holder.tvPhone.setTextColor(missedCall ? Color.RED : Color.BLACK);
        holder.tvAttribution.setText(record.getAttribution());
        // start_time is a string of epoch seconds, so "1700000000" becomes 1700000000000 ms. It is
        // formatted in the device time zone, and a non-numeric value throws.
        holder.tvStartTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(record.getStart_time()) * 1000)));
        holder.tvCallType.setText(missedCall ? reasonDesc(record.getReason()) : callTypeDesc(record.getCall_type()));
        // Listeners are replaced on each bind, so a recycled row never reports its previous
        // record.
        holder.ivDial.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(0, recordPosition(holder), v);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(1, recordPosition(holder), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // The list shows its refresh header above the records
    private int recordPosition(ViewHolder holder) {
        // For example, with one header row, adapter position 3 maps to data index 2.
        return holder.getAdapterPosition() - recyclerView.getHeaderCount();
    }

    /**
     * Linear scan of the CallType values; an unknown type shows as an empty label.
     */
    private static String callTypeDesc(int type) {
        for (CallType callType : CallType.values()) {
            if (callType.getType() == type) {
                return callType.getDesc();
            }
        }
        return "";
    }

    /**
     * Same lookup over CloseReasonType; an unmatched reason also yields an empty label.
     */
    private static String reasonDesc(int reason) {
        for (CloseReasonType reasonType : CloseReasonType.values()) {
            if (reasonType.getType() == reason) {
                return reasonType.getDesc();
            }
        }
        return "";
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on every later bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPhone;
        TextView tvAttribution;
        TextView tvStartTime;
        TextView tvCallType;
        ImageView ivDial;

        ViewHolder(View itemView) {
            super(itemView);
            tvPhone = itemView.findViewById(R.id.tv_record_phone);
            tvAttribution = itemView.findViewById(R.id.tv_record_attribution);
            tvStartTime = itemView.findViewById(R.id.tv_record_start_time);
            tvCallType = itemView.findViewById(R.id.tv_record_call_type);
            ivDial = itemView.findViewById(R.id.iv_record_dial);
        }
    }
}
