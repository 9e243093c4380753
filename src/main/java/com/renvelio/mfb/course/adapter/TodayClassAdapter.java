/*
 * Shows a list of ClassBean rows in a RecyclerView, with one inflated adapter_class row per bean.
 * refresh replaces the adapter's own list and redraws every row. onBindViewHolder fills in the
 * title, the time span, the number and a status label from each bean. Taps on the status label
 * alone are passed to the listener set through setOnItemClickListener.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.ClassBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日上课adapter
 */
public class TodayClassAdapter extends RecyclerView.Adapter<TodayClassAdapter.ClassViewHolder> {

    private Context mContext;//上下文

    /**
     * Owned by the adapter and never replaced; refresh copies into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<ClassBean> datas;//数据源
    private IOnItemClickListener<ClassBean> listener;

    public TodayClassAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null argument is ignored and the current rows stay, while an empty list clears all rows.
     */
    public void refresh(List<ClassBean> datas) {
        if (datas != null) {
            this.datas.clear();
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(IOnItemClickListener<ClassBean> listener) {
        this.listener = listener;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the RecyclerView does not supply layout parameters for the
        // row's root.
        return new ClassViewHolder(View.inflate(mContext, R.layout.adapter_class, null));
    }

    @Override
    public void onBindViewHolder(final ClassViewHolder holder, final int position) {
        final ClassBean bean = datas.get(position);
        holder.titleTv.setText(bean.getTitle());
        // Joins the two times with a hyphen; for example, start "9:00" and end "9:45" show
        // "9:00-9:45".
        holder.timeTv.setText(String.format("%s-%s", bean.getStartTime(), bean.getEndTime()));
        holder.numberTv.setText(String.format(mContext.getString(R.string.mycourse_class_number), bean.getNumber()));

        // Statuses 1, 2 and 3 each pick a label string, and any other value sets no text on the
        // status view.
        switch (bean.getStatus()) {
            case 1:
                holder.statusTv.setText(mContext.getString(R.string.mycourse_class_status_soon));
                break;
            case 2:
                holder.statusTv.setText(mContext.getString(R.string.mycourse_class_status_started));
                break;
            case 3:
                holder.statusTv.setText(mContext.getString(R.string.mycourse_class_status_finished));
                break;
            default:
        }

        // Only the status view is clickable here; the listener receives the bean and the position
        // captured when the row was bound.
        holder.statusTv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView timeTv;
        TextView numberTv;
        TextView statusTv;

        public ClassViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_adapter_today_class_title);
            timeTv = itemView.findViewById(R.id.tv_adapter_today_class_time);
            numberTv = itemView.findViewById(R.id.tv_adapter_today_class_number);
            statusTv = itemView.findViewById(R.id.tv_adapter_today_class_status);
        }

    }
}
