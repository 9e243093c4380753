/*
 * Binds homework items into RecyclerView rows that show the title, a formatted due date and a
 * status-dependent set of icons and text, and passes row taps to an optional IOnItemClickListener.
 * refresh replaces the whole backing list and redraws every row. Each bind first hides the arrow,
 * status icon and status text, and then the status switch shows only the pieces for that item, so
 * a recycled row never keeps another item's state.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.HomeworkListBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情课后作业-作业列表
 **/
public class LessonDetailHomeworkListAdapter extends RecyclerView.Adapter<LessonDetailHomeworkListAdapter.ListViewHodler> {
    private List<HomeworkListBean> datas;
    private Context mContext;
    private IOnItemClickListener<HomeworkListBean> listener;

    public LessonDetailHomeworkListAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<HomeworkListBean> list) {
        // A null list is ignored; an empty list clears the rows.
        if (null != list) {
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(IOnItemClickListener<HomeworkListBean> listener) {
        this.listener = listener;
    }

    @Override
    public ListViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHodler(LayoutInflater.from(mContext).inflate(R.layout.adapter_lesson_detail_homework_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ListViewHodler holder, int position) {
        HomeworkListBean homeworkListBean = datas.get(position);
        String expiredAt = homeworkListBean.getExpiredAt();
        holder.titleTv.setText(homeworkListBean.getTitle());
        //箭头、状态图标、状态文本默认隐藏
        holder.arrowIv.setVisibility(View.GONE);
        holder.statusIv.setVisibility(View.GONE);
        holder.statusTv.setVisibility(View.GONE);
        // The raw expiry string is converted by TimeUtils.formatyyyyMMdd and inserted into the
        // string resource template as its single argument.
        holder.timeTv.setText(String.format(mContext.getString(R.string.lesson_detail_homework_overduw_time), TimeUtils.formatyyyyMMdd(expiredAt)));

        // Only statuses 1, 2 and 4 have their own cases; any other value, such as 0 or 3, gets the
        // expired look. Only statuses 1 and 4 show the arrow, so status 2 and expired rows show no
        // arrow.
        switch (homeworkListBean.getStatus()) {
            case 1://未完成
                holder.statusTv.setVisibility(View.VISIBLE); //未完成标题文本可见
                holder.statusTv.setText(mContext.getString(R.string.homework_status_incomplete));
                holder.arrowIv.setVisibility(View.VISIBLE);
                // completeIv has no default reset above, so every branch sets its image; otherwise
                // a recycled row would keep the previous item's ring or tick.
                holder.completeIv.setImageResource(R.drawable.shape_ring_default);
                //未完成文本颜色：#333333
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                break;
            case 2://批改中
                holder.statusTv.setVisibility(View.VISIBLE); //状态文本可见
                holder.statusTv.setText(mContext.getString(R.string.homework_status_correcting));
                holder.completeIv.setImageResource(R.mipmap.ic_lesson_detail_complete);
                //批改中文本颜色：#999999
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                break;
            case 4://已完成
                holder.statusIv.setVisibility(View.VISIBLE); //完成状态图标可见
                holder.completeIv.setImageResource(R.mipmap.ic_lesson_detail_complete);
                holder.statusIv.setImageResource(R.mipmap.ic_homework_complete);
                holder.arrowIv.setVisibility(View.VISIBLE);
                break;
            default://过期
                holder.statusIv.setVisibility(View.VISIBLE); //过期状态图标可见
                holder.completeIv.setImageResource(R.drawable.shape_ring_default);
                holder.statusIv.setImageResource(R.mipmap.ic_homework_overdue);
                break;
        }
        // The lambda captures this bind's item and position. The list changes only through
        // refresh, which rebinds every row, so the captured pair stays in step with the row.
        holder.rootRl.setOnClickListener(v -> {
            //item点击事件
            if (null != listener) {
                listener.onItemClick(homeworkListBean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == datas ? 0 : datas.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class ListViewHodler extends RecyclerView.ViewHolder {
        TextView timeTv;
        TextView statusTv;
        TextView titleTv;
        ImageView completeIv;
        ImageView statusIv;
        ImageView arrowIv;
        RelativeLayout rootRl;

        public ListViewHodler(View itemView) {
            super(itemView);
            rootRl = itemView.findViewById(R.id.rl_homework_list);
            completeIv = itemView.findViewById(R.id.iv_homework_list);
            titleTv = itemView.findViewById(R.id.tv_homework_list_title);
            timeTv = itemView.findViewById(R.id.tv_homework_list_time);
            statusTv = itemView.findViewById(R.id.tv_homework_list_status);
            statusIv = itemView.findViewById(R.id.iv_homework_list_status);
            arrowIv = itemView.findViewById(R.id.iv_homework_list_arrow);
        }
    }
}
