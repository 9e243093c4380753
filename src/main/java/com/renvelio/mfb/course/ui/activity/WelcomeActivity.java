/*
 * Inflates one page per title resource in PAGE_TITLES and hands the list to a ViewPager adapter.
 * Only the last page shows the start button. Tapping it records first_login as false in SpHelp,
 * opens the password login page and closes this one.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.WelcomeViewPagerAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.cache.SpHelp;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页（首次启动）：滑动浏览引导页，最后一页“立即体验”记下 first_login=false 并进入登录页，
 * 登录页在未同意协议时弹出用户协议弹框
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * The number and order of pages follow this array; adding an entry adds a page, and the start
     * button moves to the new last page.
     */
    private static final int[] PAGE_TITLES = {R.string.welcome_page_title_1, R.string.welcome_page_title_2,
            R.string.welcome_page_title_3};

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }

    @Override
    protected void onCreate() {
        ViewPager viewPager = findViewById(R.id.vp_welcome);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            // Inflated with the pager as parent but not attached, so its layout params are applied
            // while the adapter stays in charge of adding the view.
            View page = LayoutInflater.from(this).inflate(R.layout.view_welcome_page, viewPager, false);
            ((TextView) page.findViewById(R.id.tv_welcome_page_title)).setText(PAGE_TITLES[i]);
            // 只有最后一页显示“立即体验”
            if (i == PAGE_TITLES.length - 1) {
                TextView startTv = page.findViewById(R.id.tv_welcome_page_start);
                startTv.setVisibility(View.VISIBLE);
                startTv.setOnClickListener(v -> jump2Login());
            }
            pages.add(page);
        }
        WelcomeViewPagerAdapter adapter = new WelcomeViewPagerAdapter();
        adapter.refreshData(pages);
        viewPager.setAdapter(adapter);
    }

    /**
     * 欢迎页只在首次启动时出现
     */
    private void jump2Login() {
        SpHelp.getInstance().save("first_login", false);
        PassworkLoginActivity.startActivity(this);
        // Finishing takes the welcome page off the back stack, so pressing Back on the login page
        // does not return here.
        finish();
    }
}
