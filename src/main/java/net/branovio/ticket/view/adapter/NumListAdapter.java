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

/**
 * Rows of caller numbers; the number set with setSelectedNum is shown selected.
 */
public class NumListAdapter extends RecyclerView.Adapter<NumListAdapter.ViewHolder> {
    private Context context;
    private List<String> data;
    private String selectedNum;
    private RecordItemClickListener listener;

    public NumListAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(RecordItemClickListener listener) {
        this.listener = listener;
    }

    public String getItem(int position) {
        return data.get(position);
    }

    public void setSelectedNum(String selectedNum) {
        this.selectedNum = selectedNum;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String num = data.get(position);
        holder.tvNum.setText(num);
        holder.itemView.setSelected(num.equals(selectedNum));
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
