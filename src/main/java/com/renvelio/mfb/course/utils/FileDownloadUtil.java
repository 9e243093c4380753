/*
 * Wraps the FileDownloader library. init must run in the Application's onCreate before any
 * download. download saves serverUrl to localPath/name and returns the task id. Progress goes to a
 * static Handler as message codes: 0 with a percentage in arg1, 1 when complete, 2 on failure. The
 * handler is shared by all tasks, and the last non-null one passed in is kept.
 */
package com.renvelio.mfb.course.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class FileDownloadUtil {

    private static final String TAG = "DownloadUtil";

    /**
     * Shared by every task; it stays set after downloads finish.
     */
    private static Handler mHandler;

    public static void init(Application application) {

        FileDownloader.setupOnApplicationOnCreate(application);
    }


    public static int download(String serverUrl,String localPath,String name) {
        return download(null,serverUrl,localPath,name);

    }

    public static int download(Handler handler,String serverUrl,String localPath,String name) {
        HLog.i(TAG, "download execute ");
        if (null != handler) {
            // Passing null keeps the handler from an earlier call.
            mHandler = handler;
        }

        return fileDownLoad(serverUrl,localPath,name);
    }

    public static int fileDownLoad(String serverUrl,String localPath,String name) {
        BaseDownloadTask task = FileDownloader.getImpl().create(serverUrl)
                .setPath(localPath + "/" + name)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        if (mHandler != null) {
                            Message message = Message.obtain();
                            // The percentage is computed in long, so large files do not overflow;
                            // for example, 512 of 2048 bytes gives arg1 25.
                            if (totalBytes > 0) {
                                message.what = 0;
                                message.arg1 = (int) (soFarBytes * 100 / totalBytes);
                            } else {
                                // An unknown total size is treated as failure: the task is paused,
                                // its files and records are removed, and code 2 is sent.
                                message.what = 2;
                                task.pause();
                                FileDownloadUtil.clearTask(localPath + "/" + name, task.getId(),localPath);
                            }
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if (mHandler != null) {
                            Message message = Message.obtain();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (mHandler != null) {
                            Message message = Message.obtain();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        // start returns the task id that FileDownloader assigned.
        return task.start();
    }


    public static void cancelDownload() {
        FileDownloader.getImpl().pauseAll();
        // Besides pausing, removes the library's stored task data, so a later download of the same
        // URL does not resume.
        FileDownloader.getImpl().clearAllTaskData();
    }

    public static void pauselDownload() {
        FileDownloader.getImpl().pauseAll();
    }

    private static void clearTask(String path, int taskId,String localPath) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // Also deletes the library's temp file for that path, so a partly written download does
        // not remain.
        File downloaderFile = new File(FileDownloadUtils.getTempPath(path));
        if (downloaderFile.exists()) {
            downloaderFile.delete();
        }
        // Clears the library's record for this task id.
        FileDownloader.getImpl().clear(taskId,localPath);
    }
}
