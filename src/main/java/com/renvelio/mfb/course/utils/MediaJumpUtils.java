/*
 * Lets a BaseActivity obtain an image from the camera or the gallery through a bottom dialog, and
 * opens image previews. showDialog hands the chosen row to jump2Camera or jump2OpenGallery. Both
 * return through the activity's startActivityForResult: request code 1 for a camera shot written
 * to FileUtil.PICS_PATH plus outPath, and 2 for a gallery pick. The caller's onActivityResult must
 * tell the two apart by these codes.
 */
package com.renvelio.mfb.course.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.ui.activity.ImagePreviewActivity;
import com.renvelio.mfb.course.ui.activity.NewImagePreviewActivity;
import com.renvelio.mfb.course.widget.dialog.BottomDialog;

import java.io.File;
import java.util.List;

public class MediaJumpUtils {

    /**
     * 展示底部弹出的选择框
     *
     * @param context
     */
    public static void showDialog(BaseActivity context, String outPath) {
        FragmentManager manager = context.getSupportFragmentManager();
        // An earlier dialog under the same tag is dismissed first, so repeated calls leave only
        // one dialog showing.
        Fragment pickDialog = manager.findFragmentByTag("showBottomSelectDialog");
        if (pickDialog instanceof BottomDialog) {
            ((BottomDialog) pickDialog).dismiss();
        }
        BottomDialog dialog = new BottomDialog();
        dialog.init().setListener(position -> {
            // Position 0 is the camera; every other position opens the gallery.
            switch (position) {
                case 0:
                    jump2Camera(context, outPath);
                    break;
                default:
                    jump2OpenGallery(context);
                    break;
            }
        }).show(context.getSupportFragmentManager(), "showBottomSelectDialog");
    }

    /**
     * 跳转至拍照
     *
     * @param context
     */
    private static void jump2Camera(BaseActivity context, String outPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The picture folder is created if absent so the camera app has somewhere to write; the
        // result of mkdirs is not checked.
        File imageFile = new File(FileUtil.PICS_PATH);
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        // The target path is plain string concatenation, so outPath must bring its own separator
        // unless PICS_PATH ends with one.
        String imagePath = FileUtil.PICS_PATH + outPath;
        File file = new File(imagePath);
        if (Build.VERSION.SDK_INT < 24) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // The camera writes the photo to that file instead of returning it, so the caller reads
        // the result from the same path when request code 1 comes back.
        context.startActivityForResult(intent, 1);
    }


    /**
     * 打开相册
     *
     * @param context
     */
    private static void jump2OpenGallery(BaseActivity context) {
        Intent intentToPickPic = new Intent();
        intentToPickPic.setAction(Intent.ACTION_GET_CONTENT);
        intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 marks a gallery pick; the chosen image comes back as the result Intent's
        // data.
        context.startActivityForResult(intentToPickPic, 2);
    }

    /**
     * 自带跳转大图
     *
     * @param paths
     * @param position
     */
    public static void jump2ImagePreview(List<MediaInfoBean> paths, int position) {
        // Both previews launch from the top activity rather than a passed context, with position
        // as the starting index into paths.
        ImagePreviewActivity.startActivity(BaseApplication.getTopActivity(), position, paths);
    }

    /**
     * 自定义跳转大图
     *
     * @param paths
     * @param position
     */
    public static void jump2NewImagePreview(List<MediaInfoBean> paths, int position) {
        NewImagePreviewActivity.startActivity(BaseApplication.getTopActivity(), position, paths);
    }
}
