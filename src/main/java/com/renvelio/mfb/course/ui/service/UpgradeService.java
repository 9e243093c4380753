/*
 * Runs one APK download at a time. onStartCommand runs on the main thread: it sets the busy flag,
 * builds the progress notification and the optional dialog, then starts a worker thread. The
 * worker streams the file into the cache directory and posts each change in whole percent, and
 * then the result, to the main-thread handler. finish clears the flag and dismisses the dialog,
 * shows a failure toast or opens the installer, and stops the service.
 */
package com.renvelio.mfb.course.ui.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.HLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包。Started by UpgradeUtil with the extras "upgradeUrl" (the package),
 * "upgradeTitle" (title of the progress notification) and "upgradeLoading" (true for a forced
 * upgrade: a progress dialog that cannot be cancelled is shown over the top page as well).
 * When the package is complete the system installer is opened with it.
 */
public class UpgradeService extends Service {

    private static final String TAG = "UpgradeService";
    private static final String CHANNEL_ID = "upgrade";
    private static final int NOTIFY_ID = 1001;

    /**
     * Progress updates and the result reach the notification, the dialog and the downloading flag
     * only through this main-looper handler, so the worker thread never touches those fields
     * itself.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private ProgressDialog progressDialog;
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while a download runs is ignored.
        if (intent == null || downloading) {
            // START_NOT_STICKY means the system does not restart the service with a null intent
            // after killing it.
            return START_NOT_STICKY;
        }
        downloading = true;
        String url = intent.getStringExtra("upgradeUrl");
        showProgress(intent.getStringExtra("upgradeTitle"), intent.getBooleanExtra("upgradeLoading", false));
        // The file name is fixed, so each download overwrites the previous package.
        File apk = new File(getCacheDir(), "upgrade.apk");
        new Thread(() -> download(url, apk)).start();
        return START_NOT_STICKY;
    }

    private void showProgress(String title, boolean loading) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.upgrade_title), NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        // builder and notificationManager must be set before this first updateProgress, which uses
        // both of them.
        updateProgress(0);
        Activity top = BaseApplication.getTopActivity();
        // The dialog is tied to whichever activity is on top when the download starts; if there is
        // none, a forced upgrade shows only the notification.
        if (loading && top != null) {
            progressDialog = new ProgressDialog(top);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(title);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void updateProgress(int percent) {
        builder.setProgress(100, percent, false)
                .setContentText(getString(R.string.upgrade_progress, percent));
        notificationManager.notify(NOTIFY_ID, builder.build());
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }

    /**
     * Runs on its own thread; progress and the result go back to the main thread.
     */
    private void download(String url, File apk) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Returns -1 when the server sends no length; total > 0 then fails, and percent stays
            // 0 until finish reports 100.
            long total = connection.getContentLengthLong();
            long done = 0;
            int last = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Whole percent of bytes received; for a 2,000,000-byte file, 8,192 bytes give
                    // 0 and 20,480 bytes give 1. Posting only when the value changes keeps the
                    // main thread to about one update per percent instead of one per buffer.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != last) {
                        last = percent;
                        handler.post(() -> updateProgress(percent));
                    }
                }
            }
            // Posted after both streams are closed, so the installer opens a complete file.
            handler.post(() -> finish(apk));
        } catch (Exception e) {
            HLog.e(TAG, "download failed: " + e);
            // Any exception, including a malformed url, is reported as null so that finish shows
            // the failure toast.
            handler.post(() -> finish(null));
        }
    }

    /**
     * apk is null when the download failed.
     */
    private void finish(File apk) {
        downloading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (apk == null) {
            notificationManager.cancel(NOTIFY_ID);
            ToastHelp.showShort(R.string.upgrade_fail);
        } else {
            updateProgress(100);
            // No longer ongoing, so the user can swipe the finished notification away.
            builder.setOngoing(false);
            notificationManager.notify(NOTIFY_ID, builder.build());
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared in the manifest as this package
            // name plus .fileprovider, and the provider's paths must cover the cache directory.
            install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                    "application/vnd.android.package-archive");
            // NEW_TASK is required to start an activity from a service; the read grant lets the
            // installer open the content uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        }
        stopSelf();
    }
}
