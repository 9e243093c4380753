/*
 * Binds today's class items into banner pages. onCreateHolder inflates each page and forces it to
 * fill the banner. onBindView writes the title, time range and number, then picks the status
 * label, its color and the live icon from the item's status code. A click on a page's root goes to
 * the listener given to setOnBannerListener, if one is set when the click happens. The context
 * from the constructor supplies strings, colors and the Glide request.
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

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.ClassListBean;
import com.renvelio.mfb.course.listener.IOnBannerListener;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 直播类Adapter
 */
public class TodayClassBannerAdapter extends BannerAdapter<ClassListBean.ClassBean, TodayClassBannerAdapter.ClassViewHolder> {
    /**
     * Context kept from the constructor; onBindView reads strings and colors from it and hands it
     * to Glide.
     */
    private Context mContext;
    private IOnBannerListener<ClassListBean.ClassBean> listener;

    public TodayClassBannerAdapter(Context context, List<ClassListBean.ClassBean> mDatas) {
        super(mDatas);
        this.mContext = context;
    }

    /**
     * Clicks are dropped while it is null. Typed, so the call is not ambiguous with
     * BannerAdapter.setOnBannerListener(OnBannerListener<T>).
     */
    public void setOnBannerListener(IOnBannerListener<ClassListBean.ClassBean> listener) {
        this.listener = listener;
    }

    @Override
    public ClassViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_class, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // If either dimension is not already MATCH_PARENT, both are reset, so every page fills the
        // banner whatever size the layout file declares.
        if (params.height != RelativeLayout.LayoutParams.MATCH_PARENT || params.width != RelativeLayout.LayoutParams.MATCH_PARENT) {
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindView(ClassViewHolder holder, ClassListBean.ClassBean data, int position, int size) {
        holder.titleTv.setText(data.getCourseTitle());
        // Start and end are joined with a dash, e.g. 09:00 and 10:00 give 09:00-10:00; a null time
        // is written as null.
        holder.timeTv.setText(String.format("%s-%s", data.getStartTime(), data.getEndTime()));
        holder.numberTv.setText(String.format(mContext.getString(R.string.mycourse_class_number), data.getNumber()));
        // The listener field is read when the click happens, so a listener set after binding still
        // gets the click; position is the one captured at this bind, and the third argument is
        // always 1.
        holder.root.setOnClickListener(view -> {
            if (listener != null) {
                listener.OnBannerClick(data, position, 1);
            }
        });
        // Holders are reused, so the live icon, the status and the number text are hidden first.
        // Statuses 2 to 5 show the status again, only 2 and 4 the icon; the number text stays hidden.
        holder.statusIv.setVisibility(View.GONE);
        holder.statusTv.setVisibility(View.GONE);
        holder.numberTv.setVisibility(View.GONE);
        // Only this status reads isFinish, to choose between the complete and incomplete labels;
        // both labels use color_999999.
        if (data.getStatus() == 3) {
            holder.statusTv.setVisibility(View.VISIBLE);
            if (data.isFinish()) {
                holder.statusTv.setText(R.string.mycourse_class_status_complete);
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                holder.statusTv.setText(R.string.mycourse_class_status_incomplete);
                holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }
        } else if (data.getStatus() == 2 || data.getStatus() == 4) {
            //进行中
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusIv.setVisibility(View.VISIBLE);
            // Glide loads the gif_live drawable into the icon on every bind of a status 2 or 4
            // item.
            Glide.with(mContext).load(R.drawable.gif_live).into(holder.statusIv);
            holder.statusTv.setText(R.string.mycourse_class_status_started);
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_FB4B09));
        } else if (data.getStatus() == 5) {
            //未开始
            holder.statusTv.setVisibility(View.VISIBLE);
            // Status 5 gets the preheat label in color_CCCCCC and no icon.
            holder.statusTv.setText(R.string.mycourse_class_status_preheat);
            holder.statusTv.setTextColor(mContext.getResources().getColor(R.color.color_CCCCCC));
        }
    }

    /**
     * Finds the page's views once by id so each bind reuses them; the view with id root is held as
     * a RelativeLayout and takes the click.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, timeTv, statusTv, numberTv;
        RelativeLayout root;
        ImageView statusIv;

        public ClassViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.tv_adapter_today_class_title);
            timeTv = view.findViewById(R.id.tv_adapter_today_class_time);
            numberTv = view.findViewById(R.id.tv_adapter_today_class_number);
            statusTv = view.findViewById(R.id.tv_adapter_today_class_status);
            root = view.findViewById(R.id.root);
            statusIv = view.findViewById(R.id.iv_adapter_today_class_status);
        }
    }
}
