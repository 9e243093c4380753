/*
 * A compound button that downloads one course document and then opens it in the PDF viewer.
 * setBtnStatus stores the URL and save folder, takes the file name from the URL, and switches
 * straight to the finished look when that file already exists. clickBtn acts on currentStatus: it
 * starts FileDownloadUtil, ignores taps while loading, or opens PdfViewActivity once the file is
 * done. FileDownloadUtil reports back through MyHandler messages, which update currentStatus and
 * the icon, progress bar and label. setBtnStatus must be called first, because clickBtn returns
 * early while pptUrl is empty.
 */
package com.renvelio.mfb.course.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.PdfViewActivity;
import com.renvelio.mfb.course.utils.FileDownloadUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载PPT文档
 */
public class PPtDownloadBtn extends LinearLayout {

    /**
     * Status values held in currentStatus: a download moves it from NOT_STARTED to LOADING and
     * then to SUCCESS or FAIL, and a click in FAIL starts the download again.
     */
    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAIL = 3;
    private int currentStatus = STATUS_NOT_STARTED;

    private ImageView loadPPtIv;
    private TextView loadPPtTv;
    private ProgressBar loadingP;
    private String pptUrl;
    private String pptName;
    private String savePath;
    private Context mContext;
    private MyHandler handler;

    public PPtDownloadBtn(Context context) {
        this(context, null);
    }

    public PPtDownloadBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPtDownloadBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_ppt_download, this, true);
        loadPPtIv = findViewById(R.id.iv_download_ppt);
        loadPPtTv = findViewById(R.id.tv_download_ppt);
        loadingP = findViewById(R.id.pb_download_ppt);
        handler = new MyHandler(this);
    }

    /**
     * An empty URL returns without changing anything, so earlier values stay. The status is set
     * only when the file already exists; otherwise currentStatus is left as it was.
     */
    public void setBtnStatus(String url, String savePath) {
        if (TextUtils.isEmpty(url)) return;
        this.pptUrl = url;
        // A URL ending in /files/deck.pdf gives pptName deck.pdf; with no slash, lastIndexOf
        // returns -1, so +1 gives 0 and the whole URL becomes the name.
        this.pptName = url.substring(url.lastIndexOf("/") + 1);
        this.savePath = savePath;
        // 判断本地中是否已经存在该PPT文件
        if (localHavePpt()) {
            currentStatus = STATUS_SUCCESS;
            loadPPtIv.setImageResource(R.mipmap.ic_lesson_detail_ppt_load_complete);
            loadPPtTv.setText(mContext.getString(R.string.lesson_detail_ppt_browse));
        }
    }

    /**
     * Acts on the current status, so repeated taps during a download start no second transfer.
     */
    public void clickBtn() {
        switch (currentStatus) {
            case STATUS_NOT_STARTED:
            case STATUS_FAIL:
                if (TextUtils.isEmpty(pptUrl)) return;
                currentStatus = STATUS_LOADING;
                loadPPtIv.setVisibility(GONE);
                loadingP.setVisibility(VISIBLE);
                // Shows 0% before the first progress message arrives.
                loadPPtTv.setText(String.format("下载%s", "0%"));
                FileDownloadUtil.download(handler, pptUrl, savePath, pptName);
                break;
            case STATUS_LOADING:
                break;
            case STATUS_SUCCESS:
                // The path is built by plain concatenation, so savePath must end with a separator
                // to match the path that localHavePpt checks and that the download was given.
                PdfViewActivity.startActivity(BaseApplication.getTopActivity(), savePath + pptName);
                break;
        }
    }

    /**
     * Checks only that the file exists, not its size or content, so a file already at that path
     * counts as downloaded.
     */
    private boolean localHavePpt() {
        File file = new File(savePath + pptName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Static, and holds the button only weakly, so queued download messages do not keep a detached
     * view alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PPtDownloadBtn> mWeakReference;

        private MyHandler(PPtDownloadBtn btn) {
            mWeakReference = new WeakReference<>(btn);
        }

        @Override
        public void handleMessage(Message msg) {
            PPtDownloadBtn btn = mWeakReference.get();
            if (btn == null) {
                return;
            }
            int what = msg.what;
            // Message codes: 0 is progress, 1 is success and 2 is failure; other codes change
            // nothing.
            switch (what) {
                case 0:
                    // Swaps icon for spinner only on the first progress message, or if something
                    // made the icon visible again.
                    if (btn.loadPPtIv.getVisibility() == VISIBLE) {
                        btn.loadPPtIv.setVisibility(GONE);
                        btn.loadingP.setVisibility(VISIBLE);
                    }
                    btn.currentStatus = STATUS_LOADING;
                    // 获取当前进度
                    int loadProgress = msg.arg1;
                    btn.loadPPtTv.setText(String.format("下载%s", loadProgress + "%"));
                    break;
                case 1:
                    btn.currentStatus = STATUS_SUCCESS;
                    btn.loadPPtIv.setVisibility(VISIBLE);
                    btn.loadingP.setVisibility(GONE);
                    btn.loadPPtTv.setText(btn.getContext().getString(R.string.lesson_detail_ppt_browse));
                    btn.loadPPtIv.setImageResource(R.mipmap.ic_lesson_detail_ppt_load_complete);
                    ToastHelp.showShort(R.string.lesson_detail_ppt_download_success);
                    break;
                // Restores the download icon and label and sets FAIL, so the next clickBtn call
                // retries.
                case 2:
                    btn.currentStatus = STATUS_FAIL;
                    btn.loadPPtIv.setVisibility(VISIBLE);
                    btn.loadingP.setVisibility(GONE);
                    btn.loadPPtTv.setText(btn.getContext().getString(R.string.lesson_detail_ppt_download));
                    btn.loadPPtIv.setImageResource(R.mipmap.ic_lesson_detail_ppt_load);
                    ToastHelp.showShort(btn.getContext().getString(R.string.lesson_detail_ppt_download_fail));
                    break;
            }
        }
    }

}
