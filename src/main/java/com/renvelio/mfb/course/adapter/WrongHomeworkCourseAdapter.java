/*
 * Shows the courses that have wrong homework answers as a RecyclerView list, one title per row. A
 * caller fills it with refresh, which copies the given list into the adapter's own list and
 * redraws every row, and registers a tap handler with setListener. Each bound row passes a tap to
 * that handler with the row's bean and position.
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
import com.renvelio.mfb.course.bean.WrongHomeworkCourseBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 有错题的课程列表
 */
public class WrongHomeworkCourseAdapter extends RecyclerView.Adapter<WrongHomeworkCourseAdapter.CourseViewHolder> {
    private Context mContext;
    /**
     * Created in the constructor and never reassigned, so it is never null. refresh replaces its
     * contents, not the reference, so later changes to the caller's list do not reach the rows.
     */
    private List<WrongHomeworkCourseBean> datas;
    private IOnItemClickListener<WrongHomeworkCourseBean> listener;

    public WrongHomeworkCourseAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null list empties the adapter; refresh(null) leaves getItemCount at 0.
     */
    public void refresh(List<WrongHomeworkCourseBean> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        // A full redraw rebinds every row, which keeps each row's captured position in step with
        // datas.
        notifyDataSetChanged();
    }

    public void setListener(IOnItemClickListener<WrongHomeworkCourseBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_wrong_homework_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        WrongHomeworkCourseBean bean = datas.get(position);
        holder.titleTv.setText(bean.getTitle());
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps. With none set, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_wrong_homework_course);
        }
    }
}
