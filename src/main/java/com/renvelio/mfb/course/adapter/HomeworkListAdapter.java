/*
 * Shows the homework list, with each row's title and status displayed either as coloured text or
 * as an icon, and passes row taps to an optional listener. refresh replaces the whole list and
 * redraws it. The listener is read when a row is tapped, so setting it after binding still works.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.HomeworkListBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业题列表
 */
public class HomeworkListAdapter extends RecyclerView.Adapter<HomeworkListAdapter.ListViewHodler> {
    private Context mContext;
    /**
     * Created empty in the constructor and refilled only by refresh.
     */
    private List<HomeworkListBean> datas;

    private IOnItemClickListener<HomeworkListBean> listener;
    public HomeworkListAdapter(Context context){
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null list is ignored, leaving the current rows as they are.
     */
    public void refresh(List<HomeworkListBean> list){
        if (null != list){
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(IOnItemClickListener<HomeworkListBean> listener){
        this.listener = listener;
    }

    @Override
    public ListViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewHodler(LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHodler holder, int position) {
        HomeworkListBean bean = datas.get(position);
        holder.titleTv.setText(bean.getTitle());
        // Status 1 shows incomplete in blue text and 2 shows correcting in grey text. Status 4
        // shows the complete icon, and any other value, including 3, shows the overdue icon. Each
        // branch sets the visibility of both the text and the icon, because recycled rows keep
        // whatever the previous binding left.
        switch (bean.getStatus()){
            case 1://未完成
                holder.statusIv.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setText(mContext.getString(R.string.homework_status_incomplete));
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_4074FC));
                break;
            case 2://正在批改
                holder.statusIv.setVisibility(View.GONE);
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setText(mContext.getString(R.string.homework_status_correcting));
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                break;
            case 4://已批改
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                holder.statusIv.setImageResource(R.mipmap.ic_homework_complete);
                break;
            default:
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.statusTv.setVisibility(View.GONE);
                holder.statusIv.setImageResource(R.mipmap.ic_homework_overdue);
                break;
        }

        // The click handler keeps the position from bind time. The listener null check runs at tap
        // time, so taps before setItemClickListener do nothing.
        holder.rootRl.setOnClickListener(v -> {
            if (listener != null){
                listener.onItemClick(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }
    /**
     * Looks up the row's views once, so binding does not search the view tree again.
     */
    public static class ListViewHodler extends RecyclerView.ViewHolder {
        RelativeLayout rootRl;
        TextView titleTv;
        TextView statusTv;
        ImageView statusIv;
        public ListViewHodler(@NonNull View itemView) {
            super(itemView);
            rootRl = itemView.findViewById(R.id.rl_homework_list_adapter);
            titleTv = itemView.findViewById(R.id.tv_homework_list_adapter_title);
            statusTv = itemView.findViewById(R.id.tv_homework_list_adapter_status);
            statusIv = itemView.findViewById(R.id.iv_homework_list_adapter);
        }
    }

}
