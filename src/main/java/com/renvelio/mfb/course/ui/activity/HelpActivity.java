/*
 * Shows a help screen with a remote QR image loaded by Glide, and keeps the loaded bitmap in a
 * field so a long press can offer to save it to the gallery. Glide's listener fills the field with
 * the downloaded bitmap, or with the bundled default QR drawable if the load fails. The long-press
 * dialog reads whatever the field holds at the moment an item is picked.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FileUtil;

/**
 * @des 帮助
 */
public class HelpActivity extends BaseActivity {
    private ImageView imageView;
    /**
     * Stays null until one of the Glide listener callbacks below has run.
     */
    private Bitmap bitmap;

    public static void startActivity(Context ctx) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, HelpActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate() {
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.help_activity_title));

        imageView = findViewById(R.id.iv_help_qr);
        RequestOptions options = new RequestOptions();
        // The same default QR drawable is shown while loading and after a failed load, matching
        // the bitmap that the failure callback stores.
        options.placeholder(R.drawable.ic_qrcode_default).error(R.drawable.ic_qrcode_default);
        imageView.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);//定义一个弹出框对象
            // The dialog lists the single entry of items, so which can only be 0 and is not
            // checked.
            builder.setItems(items, (dialog, which) -> {
                //参数which是指在dialog里面的数组的位子，保存图片只有一个为0
                boolean saveResult = FileUtil.saveImageToGallery(this, bitmap);
                ToastHelp.showShort(saveResult ? "保存成功" : "保存失败");
            });
            builder.show();
            return false;
        });

        Glide.with(this).asBitmap().load("https://files.course.example/image/app/6721603850604_.pic.jpg")
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_qrcode_default);
                        // Returning false lets Glide go on and show the error drawable in the view
                        // itself; the decoded default only feeds the save action.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        bitmap = resource;
                        // Returning false lets Glide still put this bitmap into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }

    @Override
    protected void destroy() {

    }

    /**
     * One dialog entry; its index 0 is the value the item click receives.
     */
    final String[] items = {"保存图片"};
}
