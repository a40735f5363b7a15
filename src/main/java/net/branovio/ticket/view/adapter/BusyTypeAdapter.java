package net.branovio.ticket.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.branovio.ticket.R;
import net.branovio.ticket.listener.RecordItemClickListener;
import net.branovio.ticket.model.BusyTypeV0;

/**
 * Rows of agent states; the row whose id was set with setSelectedId is shown selected.
 */
public class BusyTypeAdapter extends RecyclerView.Adapter<BusyTypeAdapter.ViewHolder> {
    private Context context;
    private List<BusyTypeV0> data;
    private long selectedId = -1;
    private RecordItemClickListener listener;

    public BusyTypeAdapter(Context context, List<BusyTypeV0> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(RecordItemClickListener listener) {
        this.listener = listener;
    }

    public BusyTypeV0 getItem(int position) {
        return data.get(position);
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BusyTypeV0 item = data.get(position);
        holder.tvName.setText(item.stat_reason);
        holder.itemView.setSelected(item.id == selectedId);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(0, holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_option);
        }
    }
}
