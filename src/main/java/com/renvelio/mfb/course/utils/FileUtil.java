/*
 * Holds the app's file directories as strings ending in '/', all under one root chosen when the
 * class loads. It also has helpers that read text from assets, files and URLs, write text, turn a
 * gallery Uri into a readable path, and save a bitmap or a screenshot to the public Pictures
 * folder. Failures are mostly caught, logged and turned into "", null or false; only
 * readJsonFromUrl declares a checked exception.
 */
package com.renvelio.mfb.course.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.renvelio.mfb.course.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：应用的文件目录（都以'/'结尾，调用方直接拼接文件名）与读写、保存图片
 */
public class FileUtil {

    /**
     * 应用文件根目录：外部存储的应用目录，没有时用内部文件目录
     */
    private static final String ROOT_PATH = rootPath();

    /**
     * 讲义（PPT）下载目录
     */
    public static String DOWNLOAD_PATH = ROOT_PATH + "download/";
    /**
     * 拍照图片目录
     */
    public static String PICS_PATH = ROOT_PATH + "pics/";
    /**
     * 压缩后的临时图片目录（上传后删除）
     */
    public static String PICS_TEMP_PATH = ROOT_PATH + "pics_temp/";
    /**
     * 回放画板记录缓存目录
     */
    public static String DRAW_PATH = ROOT_PATH + "draw/";

    /**
     * Runs during class initialisation, so BaseApplication must already be set up the first time
     * FileUtil is touched. The directory paths are built from its result and do not change
     * afterwards.
     */
    private static String rootPath() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The trailing '/' lets callers append names directly, as in ROOT_PATH + "pics/".
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 压缩图片的输出目录（即 PICS_TEMP_PATH，不存在时创建）
     */
    public static String getImgPath() {
        // mkdirs returns false when the directory already exists, and the result is ignored in
        // either case.
        new File(PICS_TEMP_PATH).mkdirs();
        return PICS_TEMP_PATH;
    }

    /**
     * 读取 assets 下的文本文件，读取失败返回 ""
     */
    public static String getJsonString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 读取本地文件的文本，读取失败返回 ""
     */
    public static String read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 把文本写入 dir 目录下的 fileName（目录不存在时创建，已有文件覆盖）
     */
    public static void write(String dir, String fileName, String content) {
        // Creates any missing folders first. FileOutputStream then truncates an existing file, and
        // a write failure is only logged.
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * GET 请求网络文本（如回放的画板记录），须在子线程调用
     */
    public static String readJsonFromUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 seconds each for connect and read, so a stalled server ends in an exception
            // instead of blocking the worker.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 throws with the code and url in the message; the
                // finally block still disconnects.
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 相册返回的 Uri 转为可读的本地路径：file 直接取路径，content 先查媒体库路径，
     * 读不到时把内容复制到 PICS_PATH 下
     */
    public static String getAblumAbsolutePath(Context context, Uri uri) {
        // For the file scheme, the Uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The media-store path is used only if that file exists and can be read; otherwise
                // the code falls through to copying the content.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new File(PICS_PATH).mkdirs();
        // The timestamped name keeps copies from overwriting each other; null comes back if
        // opening or copying fails.
        File file = new File(PICS_PATH, "album_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            out.write(readAll(in));
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 截屏保存到相册：界面画面左右各去掉 offsetX，视频帧（TextureView 的内容不在界面绘制里）
     * 画在界面中 TextureView 的位置。须在子线程调用
     */
    public static boolean captureScreen(Activity activity, Bitmap videoFrame, int offsetX) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // Example: a 1080-wide window with offsetX 60 gives a 960-wide bitmap, and
            // translate(-60) moves window x 60 to bitmap x 0.
            int width = decorView.getWidth() - offsetX * 2;
            int height = decorView.getHeight();
            // An offset of half the width or more leaves no columns, for example 540 on a
            // 1080-wide window, and the method returns false.
            if (width <= 0 || height <= 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-offsetX, 0);
            decorView.draw(canvas);
            if (videoFrame != null) {
                // Only the first TextureView found in a depth-first walk receives the frame.
                TextureView textureView = findTextureView(decorView);
                if (textureView != null) {
                    int[] location = new int[2];
                    textureView.getLocationInWindow(location);
                    // Drawn after the translate, so the frame shifts by offsetX just like the
                    // rest; with offsetX 60, a TextureView at window x 100 lands at bitmap x 40.
                    canvas.drawBitmap(videoFrame, location[0], location[1], null);
                }
            }
            return saveImageToGallery(activity, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static TextureView findTextureView(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView found = findTextureView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 图片保存到系统相册目录（Pictures）并通知媒体库扫描；bitmap 为空或保存失败返回 false
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "mfb_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; a false result from compress counts as a failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Asks the media scanner to index the new file so that it shows up in the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read returns -1; the stream is not closed here because
        // callers own it.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
