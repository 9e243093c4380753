/*
 * Full-screen, black-backed pager that shows a list of media items starting at a given position,
 * with a back button and a rotate button. The list and start index arrive as intent extras, are
 * read in initData and handed to ImagePreviewPagerAdapter. The rotate button advances a shared
 * angle in 90-degree steps and passes it to the adapter; selecting another page sets the stored
 * angle back to 0.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.ImagePreviewPagerAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.widget.ImagePreviewViewPager;

import java.io.Serializable;
import java.util.List;

/**
 * @des 图片预览
 */
public class ImagePreviewActivity extends BaseActivity {
    private ImagePreviewViewPager viewPager;
    private LinearLayout backLl;
    private LinearLayout rotateLl;
    private ImagePreviewPagerAdapter adapter;
    private List<MediaInfoBean> images;
    private int index;
    /**
     * Angle last sent to the adapter; always one of 0, 90, 180 or 270.
     */
    private int currentRotate = 0;

    /**
     * The list is put in the bundle as Serializable, so the List implementation passed in must
     * itself be serializable or the cast fails.
     */
    public static void startActivity(Context context, int index, List<MediaInfoBean> data) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) data);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void onCreate() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        initView();
        initData();
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }

    private void initView() {
        viewPager = findViewById(R.id.vp_image_preview_activity);
        backLl = findViewById(R.id.ll_image_preview_activity_return);
        rotateLl = findViewById(R.id.ll_image_preview_activity_rotate);
        backLl.setOnClickListener(v -> finish());
        adapter = new ImagePreviewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the stored angle resets here; the adapter is not called, so the next rotate
                // click starts again from 90.
                currentRotate = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rotateLl.setOnClickListener(v -> {
            // Cycles 0, 90, 180, 270, 0: at 270 a click adds 90 to reach 360, which is wrapped
            // back to 0.
            currentRotate += 90;
            if (currentRotate == 360) {
                currentRotate = 0;
            }
            adapter.rotate(currentRotate);
        });
    }

    private void initData() {
        if (getIntent() != null) {
            // Without an intent, images stays null and index stays 0, and both are still passed on
            // below.
            images = (List<MediaInfoBean>) getIntent().getSerializableExtra("data");
            index = getIntent().getIntExtra("index", 0);
        }
        adapter.refresh(images);
        // false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    protected void destroy() {

    }
}
