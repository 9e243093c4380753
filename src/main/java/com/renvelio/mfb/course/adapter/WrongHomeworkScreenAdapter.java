/*
 * Shows the lessons offered in the wrong-homework filter box as a RecyclerView list, one title per
 * row. refresh copies the given lessons into the adapter's own list and redraws everything, and
 * setListener registers the handler that each bound row calls with its lesson and position when
 * tapped.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题筛选框里的课节列表
 */
public class WrongHomeworkScreenAdapter extends RecyclerView.Adapter<WrongHomeworkScreenAdapter.ScreenViewHolder> {
    private Context mContext;
    /**
     * Created once in the constructor and never reassigned; refresh only swaps its contents, so
     * the caller may keep changing its own list afterwards.
     */
    private List<WrongHomeworkBean.Lesson> datas;
    private IOnItemClickListener<WrongHomeworkBean.Lesson> listener;

    public WrongHomeworkScreenAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * Passing null clears the list; refresh(null) leaves getItemCount at 0.
     */
    public void refresh(List<WrongHomeworkBean.Lesson> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        // Every row is rebound, so the position captured in each click handler matches the current
        // datas.
        notifyDataSetChanged();
    }

    public void setListener(IOnItemClickListener<WrongHomeworkBean.Lesson> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ScreenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScreenViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_wrong_homework_screen, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenViewHolder holder, int position) {
        WrongHomeworkBean.Lesson lesson = datas.get(position);
        holder.titleTv.setText(lesson.getTitle());
        // The listener is looked up when the tap happens, not when the row is bound, so
        // setListener may be called at any time. Taps do nothing while it is null.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(lesson, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ScreenViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public ScreenViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_wrong_homework_screen);
        }
    }
}
