/*
 * Shows the images attached to a short-answer reply in a row and reports taps and long presses on
 * them. The list changes only through setSelectedImg, addImg and deletImg, and each of these ends
 * in notifyDataSetChanged so every row rebinds. Binding loads the local file when its path names
 * an existing file, and falls back to the remote path otherwise. getDatas hands out the live list
 * that these methods change.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.listener.IOnItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeworkSaqImageAdapter extends RecyclerView.Adapter<HomeworkSaqImageAdapter.ImageViewHolder>{

    private Context mContext;
    private IOnItemClickListener<MediaInfoBean> clickListener;
    private IOnItemLongClickListener<MediaInfoBean> longClickListener;
    /**
     * Always the same list object, which is cleared and refilled rather than reassigned, so
     * references taken through getDatas stay attached to it.
     */
    private List<MediaInfoBean> datas;

    public HomeworkSaqImageAdapter(Context context){
        this.mContext = context;
        this.datas = new ArrayList<>();
    }

    /**
     * A null list is ignored; otherwise the list replaces the current images. The list is copied
     * first, so the adapter's own list from getDatas can be passed back.
     */
    public void setSelectedImg(List<MediaInfoBean> list){
        if(null != list){
            List<MediaInfoBean> copy = new ArrayList<>(list);
            datas.clear();
            datas.addAll(copy);
            notifyDataSetChanged();
        }
    }

    public void addImg(MediaInfoBean bean){
        // An image needs a non-empty remote path even if a local file exists; without one the call
        // is ignored.
        if(null == bean || TextUtils.isEmpty(bean.getRemotePath())){
            return ;
        }
        datas.add(bean);

        notifyDataSetChanged();
    }

    public void deletImg(int position){
        // Out-of-range positions are ignored: with two images, deletImg(2) or deletImg(-1) changes
        // nothing.
        if (position < 0 || position >= datas.size()){
            return;
        }
        datas.remove(position);
        notifyDataSetChanged();
    }

    public List<MediaInfoBean> getDatas() {
        return datas;
    }

    public void setOnItemLongClickListener(IOnItemLongClickListener<MediaInfoBean> listener){
        this.longClickListener = listener;
    }

    public void setOnItemClickListener(IOnItemClickListener<MediaInfoBean> listener){
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_saq_image,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {

        MediaInfoBean bean = datas.get(position);

        String localPath = bean.getLocalPath();
        String remotePath = bean.getRemotePath();

        File file = null;

        // If the local path is empty or names no existing file, Glide loads the remote path
        // instead. The same drawable serves as placeholder while loading and as the image on
        // failure.
        if(TextUtils.isEmpty(localPath)||!(new File(localPath).exists())){ //无法读取到本地图片
            Glide.with(mContext).
                    load(remotePath).
                    placeholder(R.drawable.shape_ic_default_bg).
                    error(R.drawable.shape_ic_default_bg).
                    into(holder.imageView);
        }else{
            file = new File(localPath);
            Glide.with(mContext).
                    load(file).
                    placeholder(R.drawable.shape_ic_default_bg).
                    error(R.drawable.shape_ic_default_bg).
                    into(holder.imageView);
        }

        //Image长按事件
        holder.imageView.setOnLongClickListener(v -> {
            if(null != longClickListener){
                // Returning true consumes the long press so the click does not also fire; with no
                // listener set, the press falls through.
                longClickListener.onItemClick(datas.get(position),position);
                return true;
            }
            return false;
        });
        //Image点击事件
        holder.imageView.setOnClickListener(v -> {
            // The position is the one captured at bind time. Every list change rebinds all rows,
            // so it matches the row's current index.
            if(null != clickListener){
                clickListener.onItemClick(datas.get(position),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ?0:datas.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_homework_saq_adapter);
        }
    }

}
