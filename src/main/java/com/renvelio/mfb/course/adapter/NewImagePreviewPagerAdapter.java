/*
 * Shows a swipeable, zoomable full-screen image for each media entry in the list. refresh replaces
 * the list, and because getItemPosition returns POSITION_NONE, every page is rebuilt on each
 * refresh. Each page loads from the local file if that file exists, otherwise from the remote
 * path. A tap on a page goes to the click listener, and a long press passes the page's loaded
 * bitmap and its position to the long-click listener. The photoView field follows the page on
 * screen so that rotate can turn it.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.listener.IOnItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览适配器
 */

public class NewImagePreviewPagerAdapter extends PagerAdapter {

    /**
     * Used both for inflating pages and as the Glide request context.
     */
    private Context mContext;
    /**
     * Never null, so the null check in getCount never fires. refresh copies the entries into this
     * list rather than keeping the caller's list.
     */
    private List<MediaInfoBean> datas;
    private IOnClickListener clickListener;

    public NewImagePreviewPagerAdapter(Context context) {
        this.mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null list is ignored, which leaves the current pages in place. An empty list clears all
     * pages.
     */
    public void refresh(List<MediaInfoBean> mediaInfos) {
        if (mediaInfos != null) {
            datas.clear();
            datas.addAll(mediaInfos);
            notifyDataSetChanged();
        }
    }

    public void setClickListener(IOnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * The image of the page on screen, set in setPrimaryItem. Each page keeps its own loaded
     * bitmap as the tag of its view.
     */
    PhotoView photoView;

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with no parent, so the layout's root params are not resolved against the
        // container. The view is attached only later by addView.
        View inflateView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_image_preview_pager, null);
        // Each newly built page also overwrites the shared field here. setPrimaryItem points it
        // back to the visible page afterwards.
        photoView = inflateView.findViewById(R.id.pv_image_preview_pager_adapter);
        photoView.setBackgroundColor(mContext.getResources().getColor(R.color.color_00000000));

        MediaInfoBean mediaInfo = datas.get(position);
        String localPath = mediaInfo.getLocalPath();
        String remotePath = mediaInfo.getRemotePath();
        // An empty path or a missing file both fall through to the remote branch. That branch runs
        // even when remotePath is null or empty.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            File file = new File(localPath);
            Glide.with(mContext).load(file)
                    .placeholder(R.drawable.shape_ic_default_bg)
                    .error(R.drawable.shape_ic_default_bg)
                    .into(photoView);
        } else {
            // The remote image is loaded as a bitmap with a listener so it can be kept on the page
            // for the long-click callback. Local files never set it.
            Glide.with(mContext).asBitmap().load(remotePath).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure on the target as usual, and
                    // the page tag stays unset.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The tag is set on the page root, not on the PhotoView. The long-click
                    // handler reads it back from there.
                    inflateView.setTag(resource);
                    // Returning false still lets Glide place the bitmap into photoView.
                    return false;
                }
            }).into(photoView);
        }

        // The tap position is ignored. Any tap on the image just forwards a no-argument click.
        photoView.setOnViewTapListener((view, x, y) -> {
            if (clickListener != null)
                clickListener.onClick();
        });
        photoView.setOnLongClickListener(v -> {
            // This is null for local-file pages and for remote pages that have not finished
            // loading.
            Bitmap bitmap = (Bitmap) inflateView.getTag();
            if (bitmap != null && longClickListener != null) {
                longClickListener.onItemClick(bitmap, position);
            }
            // The press is never consumed, so other long-press handling still runs.
            return false;
        });
        // The returned view is also the key object that the pager later passes to isViewFromObject
        // and destroyItem.
        container.addView(inflateView);
        return inflateView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, so removing it detaches the
        // whole page.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * 返回 POSITION_NONE，使 notifyDataSetChanged 时重新创建所有页面
     *
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * 图片点击接口
     */
    public interface IOnClickListener {
        void onClick();
    }

    /**
     * Receives the bitmap that was stored as the page tag, along with the page position.
     */
    private IOnItemLongClickListener<Bitmap> longClickListener;

    public void setLongClickListener(IOnItemLongClickListener<Bitmap> longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this with the object of the page it treats as current, which keeps
        // rotate acting on that page.
        photoView = ((View) object).findViewById(R.id.pv_image_preview_pager_adapter);
    }

    /**
     * This acts on photoView, the page on screen, and fails if no page has been shown yet.
     */
    public void rotate(int rotate) {
        photoView.setRotationTo(rotate);
    }
}
