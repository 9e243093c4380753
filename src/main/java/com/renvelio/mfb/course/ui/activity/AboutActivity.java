/*
 * Shows the app's about screen: a back button that closes it, a title, a line built from the
 * installed version name and code, and two text rows that each open an in-app web page under their
 * own title.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.utils.AppUtils;
import com.renvelio.mfb.course.utils.JumpUtil;

/**
 * @des 关于APP
 */
public class AboutActivity extends BaseActivity {
    private TextView titleTv;
    private TextView codeTv;
    private TextView agreementTv;
    private TextView clauseTv;

    /**
     * Launches this screen from any context; a null context is ignored instead of being used.
     */
    public static void startActivity(Context ctx) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, AboutActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate() {
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        titleTv = findViewById(R.id.title);
        titleTv.setText(getString(R.string.about_activity_title));
        codeTv = findViewById(R.id.tv_about_code);
        // The format string takes two arguments in order: the version name first, then the version
        // code.
        codeTv.setText(String.format(getString(R.string.about_activity_app_code), AppUtils.getApkVersionName(), AppUtils.getApkVersionCode()));
        agreementTv = findViewById(R.id.tv_about_agreement);
        clauseTv = findViewById(R.id.tv_about_clause);
        // Each row passes this activity, a fixed address and a title string to JumpUtil, which
        // opens the page; the title used is the row's own label string.
        agreementTv.setOnClickListener(v -> JumpUtil.jumpWebView(this, "https://www.course.example/mobile/agreement/user", getString(R.string.about_activity_agreement)));
        clauseTv.setOnClickListener(v -> JumpUtil.jumpWebView(this, "https://www.course.example/mobile/agreement/private", getString(R.string.about_activity_clause)));

    }

    @Override
    protected void destroy() {

    }
}
