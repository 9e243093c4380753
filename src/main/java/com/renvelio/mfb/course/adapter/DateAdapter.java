/*
 * Shows day cells, each one seventh of the usable screen width, with a week label, the day number
 * and a marker for days that have a class. One selected position, currentDay, is shared by all
 * binds. It starts at the first bound item flagged as the current day. A tap moves it to the
 * tapped cell, redraws every row, then notifies the optional listener.
 */
package com.renvelio.mfb.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.CustomDayInfo;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    private Context mContext;
    private List<CustomDayInfo> datas;
    /**
     * Selected position, -1 until chosen. Refresh does not reset it, so the selection keeps its
     * index when the list is replaced.
     */
    private int currentDay = -1;
    private IOnItemClickListener<CustomDayInfo> listener;

    public DateAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<>();
    }

    public void refresh(List<CustomDayInfo> dayList) {
        if (dayList != null) {
            datas.clear();
            datas.addAll(dayList);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(IOnItemClickListener<CustomDayInfo> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_date, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CustomDayInfo dayInfo = datas.get(position);
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (layoutParams != null) {
            // Seven cells share the screen width less 30 dp. With a 1080 px screen and dp2px(30)
            // giving 90, each cell is (1080 - 90) / 7 = 141.43, cut to 141 px.
            layoutParams.width = (int) ((UnitUtil.getScreenWidth() - UnitUtil.dp2px(30)) / 7.0f);
        }
        holder.weekTv.setText(dayInfo.getWeekStr());
        if (dayInfo.isCurrentDay()) {
            holder.dayTv.setText("今");
            // Only a current-day item bound while nothing is selected takes the selection. Any
            // earlier choice is kept.
            if (currentDay < 0) {
                currentDay = position;
            }
        } else {
            holder.dayTv.setText(String.format("%d", dayInfo.getDay()));
        }
        // Holders are reused, so a ring or filled background left from another day is cleared
        // first.
        holder.dayTv.setBackground(null);
        if (currentDay == position) {
            holder.dayTv.setBackgroundResource(R.drawable.shape_current_day_bg);
            holder.dayTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
        } else {
            // The current day, when not selected, keeps a ring so it stays marked.
            if (dayInfo.isCurrentDay()) {
                holder.dayTv.setBackgroundResource(R.drawable.shape_ring);
                holder.dayTv.setTextColor(mContext.getResources().getColor(R.color.color_FB4B09));
            } else {
                holder.dayTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
        }
        holder.havaClassTv.setVisibility(dayInfo.isHavaClass() ? View.VISIBLE : View.GONE);
        holder.root.setOnClickListener(v -> {
            // All rows are redrawn so the old selection loses its highlight. The listener runs
            // only after the new position is stored.
            currentDay = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(dayInfo, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView weekTv, dayTv, havaClassTv;
        RelativeLayout root;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rl_adapter_root);
            weekTv = itemView.findViewById(R.id.tv_adapter_date_week);
            dayTv = itemView.findViewById(R.id.tv_adapter_date_time);
            havaClassTv = itemView.findViewById(R.id.tv_adapter_date_data);
        }
    }

}
