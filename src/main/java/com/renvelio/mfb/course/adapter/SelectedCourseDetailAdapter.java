/*
 * Lists the classes of one selected course, numbered in list order. Each row shows the title, a
 * date and time line, a status area and a homework button. refresh replaces the list and redraws
 * it. Both the status area and the homework button pass the same class and position to the one
 * item listener. The homework button is active only for status 3.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.SelectedCourseDetailBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.TimeUtils;
import com.renvelio.mfb.course.utils.help.SetViewHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 已办课程详情列表适配器
 */

public class SelectedCourseDetailAdapter extends RecyclerView.Adapter<SelectedCourseDetailAdapter.CourseDetailViewHolder> {

    private Context mContext;
    private List<SelectedCourseDetailBean.ClassInfo> datas;
    private IOnItemClickListener<SelectedCourseDetailBean.ClassInfo> listener;

    public SelectedCourseDetailAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null list is ignored, while an empty list clears all rows.
     */
    public void refresh(List<SelectedCourseDetailBean.ClassInfo> classBeans) {
        if (classBeans != null) {
            datas.clear();
            datas.addAll(classBeans);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(IOnItemClickListener<SelectedCourseDetailBean.ClassInfo> listener) {
        this.listener = listener;
    }

    @Override
    public CourseDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's root layout params are not taken from the list.
        return new CourseDetailViewHolder(View.inflate(mContext, R.layout.adapter_selected_course_detail, null));
    }

    @Override
    public void onBindViewHolder(CourseDetailViewHolder holder, int position) {
        SelectedCourseDetailBean.ClassInfo classInfo = datas.get(position);
        // The sequence number is the 1-based list position, not a value from the data. The first
        // row shows "1" whatever its lesson number is.
        holder.gradeTv.setText(String.format("%d", position + 1));
        holder.titleTv.setText(classInfo.getTitle());
        String startTimes = classInfo.getStartAt();
        String endTimes = classInfo.getEndAt();
        int jie = classInfo.getNumber();


        // Month and day come from the start time only, followed by start and end clock times and
        // the lesson number. For example, a lesson 2 class from 14:00 to 15:00 on the 5th of March
        // ends up as "3月5日  14:00-15:00 | 第2节", given those formatter outputs.
        String timeText = String.format("%s月%s日  %s-%s | 第%d节", TimeUtils.formatMM_s(startTimes),TimeUtils.formatdd_s(startTimes),
                TimeUtils.formatHHmm(startTimes), TimeUtils.formatHHmm(endTimes), jie);
        holder.timeTv.setText(timeText);

        // The shared helper fills the status text and icon from the status code. This adapter does
        // not change them afterwards.
        SetViewHelp.classStatus(mContext, holder.statusTv, holder.statusIv, classInfo.getStatus());

        // The status area is clickable for every status, unlike the homework button below.
        holder.statusLl.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(classInfo, position);
        });
        //已上
        if (classInfo.getStatus() == 3) {
            // Only status 3 gives the homework button the highlight color and a click listener.
            // Other statuses set the grey color and drop a listener left from an earlier bind.
            holder.homeworkBtn.setTextColor(mContext.getResources().getColor(R.color.color_FB4B09));
            holder.homeworkBtn.setOnClickListener(view -> {
                if (listener != null)
                    listener.onItemClick(classInfo, position);
            });
        } else {
            //预热中 直播中
            holder.homeworkBtn.setTextColor(mContext.getResources().getColor(R.color.color_CCCCCC));
            // Clearing the listener matters because holders are recycled. Without it, a row reused
            // from a status 3 item would keep the old click action.
            holder.homeworkBtn.setOnClickListener(null);

        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    /**
     * Holds the row views so the findViewById lookups run once per holder rather than on each
     * bind.
     */
    public static class CourseDetailViewHolder extends RecyclerView.ViewHolder {
        TextView gradeTv;
        TextView timeTv;
        TextView titleTv;
        TextView statusTv;
        LinearLayout statusLl;
        ImageView statusIv;
        TextView homeworkBtn;

        public CourseDetailViewHolder(View itemView) {
            super(itemView);
            gradeTv = itemView.findViewById(R.id.tv_adapter_selected_course_detail_grade);
            timeTv = itemView.findViewById(R.id.tv_adapter_selected_course_detail_time);
            titleTv = itemView.findViewById(R.id.tv_adapter_selected_course_detail_title);
            statusTv = itemView.findViewById(R.id.tv_adapter_selected_course_detail_status);
            statusLl = itemView.findViewById(R.id.ll_adapter_selected_course_detail_status);
            statusIv = itemView.findViewById(R.id.iv_adapter_seleted_course_detail_status);
            homeworkBtn = itemView.findViewById(R.id.tv_adapter_selected_course_detail_homework);
        }
    }
}
