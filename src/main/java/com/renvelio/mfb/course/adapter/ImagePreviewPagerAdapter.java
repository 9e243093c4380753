/*
 * Shows one zoomable PhotoView page per MediaInfoBean in a ViewPager, loading each image with
 * Glide from the local file when that file exists and from the remote path otherwise. refresh
 * replaces the whole list, and getItemPosition returns POSITION_NONE, so each data change rebuilds
 * every page. The photoView field is shared by instantiateItem and setPrimaryItem, so rotate acts
 * on whichever PhotoView was assigned last.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.MediaInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览适配
 **/
public class ImagePreviewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<MediaInfoBean> datas;
    /**
     * Starts null and is reassigned on each page build and on each primary-page change, so its
     * value depends on the order of the pager's callbacks.
     */
    PhotoView photoView;

    public ImagePreviewPagerAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * 刷新数据
     */
    public void refresh(List<MediaInfoBean> list) {
        // A null list is ignored and the current pages stay; an empty list clears them.
        if (null != list) {
            datas.clear();
            datas.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == datas ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; addView below attaches it, and the same view is returned as
        // the page key that isViewFromObject compares by identity.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_image_preview_pager,null);
        photoView = view.findViewById(R.id.pv_image_preview_pager_adapter);
        MediaInfoBean mediaInfoBean = datas.get(position);
        String localPath = mediaInfoBean.getLocalPath();

        String remotePath = mediaInfoBean.getRemotePath();
        //加载本地图片
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()){
            File file = new File(localPath);
            Glide.with(mContext)
                    .load(file)
                    .placeholder(R.drawable.shape_ic_default_bg)
                    .error(R.drawable.shape_ic_default_bg)
                    .into(photoView);
        }else { //加载远程图片
            Glide.with(mContext)
                    .load(remotePath)
                    .placeholder(R.drawable.shape_ic_default_bg)
                    .error(R.drawable.shape_ic_default_bg)
                    .into(photoView);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // so refresh shows new images even when the page count does not change.
        return POSITION_NONE;
    }

    /**
     * The page on screen: rotate acts on its image, not on the last page built.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        photoView = ((View) object).findViewById(R.id.pv_image_preview_pager_adapter);
    }

    /**
     * 旋转
     */
    public void rotate(int degree){
        // Needs at least one page to have been built or made primary first, because the field
        // starts null.
        photoView.setRotationTo(degree);
    }
}
