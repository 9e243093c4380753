/*
 * Base class for the app's screens. onCreate registers the screen in BaseApplication.activityList,
 * styles the status bar, sets the layout and then calls the no-argument onCreate hook. onDestroy
 * closes the loading dialog, unregisters the screen and calls the destroy hook before the
 * framework teardown. Subclasses change this behavior by overriding small getter hooks, which are
 * read during onCreate.
 */
package com.renvelio.mfb.course.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.utils.StatusBarUtil;

/**
 * 页面基类：记录页面、设置状态栏、加载布局，子类实现 getLayoutId / onCreate() / destroy()
 * （也可自行重写 onCreate(Bundle) 并 setContentView）
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is added before any hook runs, so BaseApplication.getTopActivity already
        // returns it inside a subclass's onCreate().
        BaseApplication.activityList.add(this);
        // Full-screen mode lays content under a transparent status bar and does not consult
        // getStatusBarColor or isUseBlackFontWithStatusBar.
        if (isUseFullScreenMode()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_00000000));
        } else {
            StatusBarUtil.setStatusBarMode(this, isUseBlackFontWithStatusBar(), getStatusBarColor());
        }
        // Zero means no layout, which leaves the subclass to call setContentView itself.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Runs after setContentView, so the layout's views can already be looked up here.
        onCreate();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps it from outliving the screen's window.
        dismissLoading();
        BaseApplication.activityList.remove(this);
        // The subclass hook runs before super.onDestroy, while the screen is still registered
        // nowhere but not yet torn down.
        destroy();
        super.onDestroy();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void destroy() {
    }

    /**
     * 沉浸式：内容延伸到透明状态栏下
     */
    protected boolean isUseFullScreenMode() {
        return false;
    }

    /**
     * 状态栏颜色（颜色资源 id）
     */
    protected int getStatusBarColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.color_FFFFFF;
    }

    protected boolean isUseBlackFontWithStatusBar() {
        return true;
    }

    /**
     * 显示加载框
     *
     * @param cancelable 能否点返回取消
     */
    public void showLoading(boolean cancelable) {
        // A screen that is closing gets no new dialog.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and then reused. cancelable is applied again on every call, so
        // the most recent caller's choice wins.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.AppDialog);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when no dialog was ever built or it is already hidden, so it may be called
        // repeatedly.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
