/*
 * Lists the class sessions of a selected course in a RecyclerView, one row per ClassInfo showing
 * its number, title, a date and time line and a status area, and passes row taps to an optional
 * IOnItemClickListener. refresh swaps in a whole new list and redraws every row. Each bind hides
 * all five status views first and then shows only those that match the status code, so recycled
 * rows start from a blank state.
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
import com.renvelio.mfb.course.bean.SelectedCourseDetailBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 **/
public class MyLessonDetailAdapter extends RecyclerView.Adapter<MyLessonDetailAdapter.LessonDetailViewHolder> {

    private List<SelectedCourseDetailBean.ClassInfo> datas;
    private Context mContext;
    private IOnItemClickListener<SelectedCourseDetailBean.ClassInfo> listener;

    public MyLessonDetailAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<SelectedCourseDetailBean.ClassInfo> list) {
        // A null list is ignored; an empty list clears the rows.
        if (null != list) {
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(IOnItemClickListener<SelectedCourseDetailBean.ClassInfo> listener) {
        this.listener = listener;
    }

    @Override
    public LessonDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null parent attaches the row to nothing, so RecyclerView supplies
        // the layout parameters itself.
        return new LessonDetailViewHolder(View.inflate(mContext, R.layout.adapter_my_lesson_detail, null));
    }

    @Override
    public void onBindViewHolder(LessonDetailViewHolder holder, int position) {
        SelectedCourseDetailBean.ClassInfo classInfo = datas.get(position);
        //中间数字
        holder.gradeTv.setText(String.format("%d", classInfo.getNumber()));
        //课程标题
        holder.titleTv.setText(classInfo.getTitle());
        String beginTime = classInfo.getStartAt(); //获取开课时间
        String endTime = classInfo.getEndAt(); //获取结束时间
        int number = classInfo.getNumber();
        // Builds month.day, two spaces, start-end HH:mm, then the lesson number. Example: if the
        // formatters return 03, 15, 19:00 and 20:30 for number 2, the line reads "03.15
        // 19:00-20:30 | 第2节".
        String time = String.format("%s.%s  %s-%s | 第%d节", TimeUtils.formatMM_s(beginTime), TimeUtils.formatdd_s(beginTime),
                TimeUtils.formatHHmm(beginTime), TimeUtils.formatHHmm(endTime), number); //上课时间
        holder.timeTv.setText(time);
        //状态相关控件默认隐藏
        holder.startedIv.setVisibility(View.GONE);
        holder.statusTv.setVisibility(View.GONE);
        holder.statusIv.setVisibility(View.GONE);
        holder.arrowIv.setVisibility(View.GONE);
        holder.incompleteTv.setVisibility(View.GONE);

        // Status 1 shows none of the status views, and so does any code outside 1 to 5, because
        // the chain has no final else.
        if (classInfo.getStatus() == 1) {
            //不做处理
        } else if (classInfo.getStatus() == 4 || classInfo.getStatus() == 2) { //已开始
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(mContext.getString(R.string.mycourse_class_status_started));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_FB4B09));
            holder.startedIv.setVisibility(View.VISIBLE);
            // Glide is used here so that the GIF drawable resource plays in startedIv, which a
            // plain image resource would not do.
            Glide.with(mContext).load(R.drawable.gif_live).into(holder.startedIv);
        } else if (classInfo.getStatus() == 5) { //预习
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(mContext.getString(R.string.mycourse_class_status_preheat));
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_CCCCCC));
            holder.arrowIv.setVisibility(View.VISIBLE);
        } else if (classInfo.getStatus() == 3) { //结束
            // Status 3 depends on isFinish: finished sessions show only the done icon and the
            // arrow, while unfinished ones show the badge, the go-complete text in dark grey and
            // the arrow.
            if (classInfo.isFinish()){ //课后作业已完成
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.arrowIv.setVisibility(View.VISIBLE);
            }else{ //未完成
                holder.incompleteTv.setVisibility(View.VISIBLE); //未完成角标
                holder.statusTv.setVisibility(View.VISIBLE); //去完成文本
                holder.statusTv.setText(mContext.getString(R.string.lesson_detail_adapter_go_complete)); //去完成文本
                holder.arrowIv.setVisibility(View.VISIBLE); //显示右侧箭头
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
        }

        // The lambda captures this bind's item and position; since the list changes only through
        // refresh, which rebinds every row, the pair stays correct.
        holder.rootRl.setOnClickListener(v -> {
            //item点击事件
            if (null != listener) {
                listener.onItemClick(classInfo, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return null == datas ? 0 : datas.size();
    }

    /**
     * Looks up the nine child views once per inflated row so binding does not repeat findViewById.
     */
    public static class LessonDetailViewHolder extends RecyclerView.ViewHolder {
        TextView gradeTv;
        TextView titleTv;
        TextView timeTv;
        TextView incompleteTv;
        TextView statusTv;
        ImageView statusIv;
        ImageView arrowIv;
        ImageView startedIv;
        RelativeLayout rootRl;

        public LessonDetailViewHolder(View itemView) {
            super(itemView);
            rootRl = itemView.findViewById(R.id.rl_my_lesson_adapter);
            gradeTv = itemView.findViewById(R.id.tv_my_lesson_adapter_grade);
            titleTv = itemView.findViewById(R.id.tv_my_lesson_adapter_title);
            timeTv = itemView.findViewById(R.id.tv_my_lesson_adapter_time);
            incompleteTv = itemView.findViewById(R.id.tv_my_lesson_adapter_tip);
            statusTv = itemView.findViewById(R.id.tv_my_lesson_adapter_status);
            statusIv = itemView.findViewById(R.id.iv_my_lesson_adapter_status);
            arrowIv = itemView.findViewById(R.id.arrow);
            startedIv = itemView.findViewById(R.id.iv_my_lesson_adapter_started);
        }
    }
}
