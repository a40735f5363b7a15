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
import net.branovio.ticket.model.OutGoingNumV0;

/**
 * Rows of outgoing caller numbers, each showing its phone.
 */
public class OutGoingNumAdapter extends RecyclerView.Adapter<OutGoingNumAdapter.ViewHolder> {
    private Context context;
    private List<OutGoingNumV0> data;
    private RecordItemClickListener listener;

    public OutGoingNumAdapter(Context context, List<OutGoingNumV0> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(RecordItemClickListener listener) {
        this.listener = listener;
    }

    public OutGoingNumV0 getItem(int position) {
        return data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvNum.setText(data.get(position).phone);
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
        TextView tvNum;

        ViewHolder(View itemView) {
            super(itemView);
            tvNum = itemView.findViewById(R.id.tv_option);
        }
    }
}
