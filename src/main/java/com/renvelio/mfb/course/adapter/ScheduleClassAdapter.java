/*
 * Lists the classes of a schedule, one row per class. Each row shows the course title, a time line
 * and a status label that depends on the class status code. refresh replaces the whole list and
 * redraws it. A tap on a row passes that class and its position to the item listener.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.ClassListBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.help.SetViewHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程列表适配器
 */

public class ScheduleClassAdapter extends RecyclerView.Adapter<ScheduleClassAdapter.ClassViewHolder> {

    private Context mContext;
    private List<ClassListBean.ClassBean> datas;
    private IOnItemClickListener<ClassListBean.ClassBean> listener;

    public ScheduleClassAdapter(Context context) {
        this.mContext = context;
        // Starts empty and is only ever filled by refresh, so getItemCount is 0 until the first
        // non-null list arrives.
        datas = new ArrayList<>();
    }

    //刷新数据
    public void refresh(List<ClassListBean.ClassBean> classBeans) {
        if (classBeans != null) {
            datas.clear();
            datas.addAll(classBeans);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(IOnItemClickListener<ClassListBean.ClassBean> listener) {
        this.listener = listener;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's root layout params are not taken from the
        // RecyclerView.
        return new ClassViewHolder(View.inflate(mContext, R.layout.adapter_schedule_class, null));
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        ClassListBean.ClassBean classBean = datas.get(position);
        // The lambda captures the bound position. That value is the index at bind time and is not
        // updated if rows later shift without a rebind.
        holder.root.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(classBean, position);
        });
        holder.titleTv.setText(classBean.getCourseTitle());

        // Combines start time, end time and lesson number; for example "09:00", "09:45" and 3 give
        // "09:00-09:45 | 第3节".
        String classTime = String.format("%s-%s | 第%d节", classBean.getStartTime(), classBean.getEndTime(), classBean.getNumber());
        holder.tipsTv.setText(classTime);
        SetViewHelp.classStatus(mContext, holder.statusTv, holder.statusIv, classBean.getStatus());
        // Both status views are hidden right after classStatus runs, so any visibility it set is
        // replaced. Resetting here also clears state left on a recycled holder. Statuses not
        // matched below stay hidden.
        holder.statusIv.setVisibility(View.GONE);
        holder.statusTv.setVisibility(View.GONE);
        //已上 上课中 预热
        if (classBean.getStatus() == 3) {
            holder.statusTv.setVisibility(View.VISIBLE);

            // Both outcomes use the same grey. Only the text tells whether the class was
            // completed.
            if (classBean.isFinish()) {
                holder.statusTv.setText(R.string.mycourse_class_status_complete);
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                holder.statusTv.setText(R.string.mycourse_class_status_incomplete);
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }

        } else if (classBean.getStatus() == 2 || classBean.getStatus() == 4) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusIv.setVisibility(View.VISIBLE);

            Glide.with(mContext).load(R.drawable.gif_live).into(holder.statusIv);
            holder.statusTv.setText(R.string.mycourse_class_status_started);
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_FB4B09));
        } else if(classBean.getStatus() == 5) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(R.string.mycourse_class_status_preheat);
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_CCCCCC));
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView tipsTv;
        TextView titleTv;
        TextView statusTv;
        ImageView statusIv;
        RelativeLayout root;

        public ClassViewHolder(View itemView) {
            super(itemView);
            tipsTv = itemView.findViewById(R.id.tv_adapter_schedule_class_tip);
            titleTv = itemView.findViewById(R.id.tv_adapter_schedule_class_title);
            statusTv = itemView.findViewById(R.id.tv_adapter_schedule_class_status);
            statusIv = itemView.findViewById(R.id.iv_adapter_schedule_class_status);
            root = itemView.findViewById(R.id.root);
        }
    }

}
