/*
 * Shows a swipeable full-screen gallery of MediaInfoBean images passed through the intent,
 * starting at a given index. A long press on a page hands its bitmap to this activity and reveals
 * a save/cancel panel. Saving writes that stored bitmap to the gallery. A single tap closes the
 * panel if it is visible and otherwise closes the activity.
 */
package com.renvelio.mfb.course.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.NewImagePreviewPagerAdapter;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.widget.ImagePreviewViewPager;

import java.io.Serializable;
import java.util.List;

public class NewImagePreviewActivity extends Activity {
    private static final String TAG = "NewImagePreviewActivity";

    public static void startActivity(Context context, int index, List<MediaInfoBean> images) {
        Intent intent = new Intent(context, NewImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the list to be Serializable, such as an ArrayList; otherwise it throws
        // ClassCastException here.
        bundle.putSerializable("data", (Serializable) images);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    private ImagePreviewViewPager viewPager;
    private NewImagePreviewPagerAdapter adapter;
    private List<MediaInfoBean> images;
    private int index;

    private LinearLayout rootLl;
    private TextView downloadTv;
    private TextView cancelTv;
    /**
     * Holds the bitmap from the last long press; the download button saves this bitmap, not the
     * page currently on screen.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_preview);

        initView();
        initData();
    }

    private int currentRotate = 0;
    private void initView() {
        viewPager = findViewById(R.id.vp_new_image_preview_activity);
        rootLl = findViewById(R.id.ll_root);
        downloadTv = findViewById(R.id.tv_download);
        cancelTv = findViewById(R.id.tv_cancel);


        adapter = new NewImagePreviewPagerAdapter(NewImagePreviewActivity.this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rotation state is per page: selecting any page resets it to 0.
                currentRotate = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        downloadTv.setOnClickListener((v) -> {
            // The panel is hidden before saving, and the toast reports the boolean result of
            // FileUtil.saveImageToGallery.
            rootLl.setVisibility(View.GONE);
            boolean result = FileUtil.saveImageToGallery(NewImagePreviewActivity.this,bitmap);
            ToastHelp.showShort(result ? "保存成功" : "保存失败");
        });
        cancelTv.setOnClickListener((v) -> {
            rootLl.setVisibility(View.GONE);
        });

        adapter.setLongClickListener((bitmap, position) -> {
            this.bitmap = bitmap;
            rootLl.setVisibility(View.VISIBLE);
        });
        adapter.setClickListener(()->{
            if(rootLl.getVisibility()== View.VISIBLE){
                rootLl.setVisibility(View.GONE);
            }else{
                finish();
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            // Without an intent, images stays null and index stays 0, and the adapter is refreshed
            // with those values.
            images = (List<MediaInfoBean>) getIntent().getSerializableExtra("data");
            index = getIntent().getIntExtra("index", 0);
        }
        adapter.refresh(images);
        // Passing false jumps straight to the starting page without the scroll animation.
        viewPager.setCurrentItem(index, false);
    }
}
