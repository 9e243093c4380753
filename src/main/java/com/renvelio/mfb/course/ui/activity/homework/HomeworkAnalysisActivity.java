/*
 * Shows the analysis of a homework one question per page. loadData fetches the records for the
 * homework id that startActivity passes in and fills the pager adapter. Previous and Next move the
 * pager by one page, and onPageSelected keeps currentPage, the page label and the buttons in step.
 * On the last page Next is replaced by a Back button that closes the screen.
 */
package com.renvelio.mfb.course.ui.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.HomeworkAnalysisPagerAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.HomeworkAnalysisBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.widget.NoScrollViewPager;

import java.util.List;

/**
 * @Description: 做作业解析界面
 */
public class HomeworkAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private TextView currentPageTv;
    private TextView totalPageTv;
    private NoScrollViewPager viewPager;
    private TextView nextTv;
    private TextView lastTv;
    private TextView backTv;
    private HomeworkAnalysisPagerAdapter analysisPagerAdapter;
    /**
     * Record count from the server; it decides when Next gives way to Back.
     */
    private int totalPage;
    private int currentPage;
    private int homeworkId;
    /**
     * The extra "homeworkId" is read back in initData, where a missing one becomes -1.
     */
    public static void startActivity(Context context, int homeworkId) {
        Intent intent = new Intent(context, HomeworkAnalysisActivity.class);
        intent.putExtra("homeworkId", homeworkId);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_analysis;
    }

    @Override
    protected void onCreate() {
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_homework_analysis_activity_close).setOnClickListener(v -> finish());
        currentPageTv = findViewById(R.id.tv_homework_analysis_activity_current);
        totalPageTv = findViewById(R.id.tv_homework_analysis_activity_total);
        viewPager = findViewById(R.id.svp_homework_analysis_activity);
        nextTv = findViewById(R.id.tv_homework_analysis_activity_next);
        lastTv = findViewById(R.id.tv_homework_analysis_activity_last);
        backTv = findViewById(R.id.tv_homework_analysis_activity_back);
        analysisPagerAdapter = new HomeworkAnalysisPagerAdapter(this);
        viewPager.setAdapter(analysisPagerAdapter);
        // Previous starts disabled for the first page and is enabled once a later page is
        // selected.
        lastTv.setEnabled(false);
        nextTv.setOnClickListener(this);
        lastTv.setOnClickListener(this);
        backTv.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The label is 1-based: position 0 reads as page 1.
                currentPageTv.setText(String.format(getString(R.string.homework_current_page),position+1));
                currentPage = position;
                if(position > 0){
                    lastTv.setEnabled(true);
                }else{
                    lastTv.setEnabled(false);
                }
                // With totalPage 3, positions 0 and 1 show Next and position 2 shows Back.
                if(position < totalPage-1 ){
                    nextTv.setVisibility(View.VISIBLE);
                    backTv.setVisibility(View.GONE);
                }else{
                    nextTv.setVisibility(View.GONE);
                    backTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        if(getIntent() != null){
            homeworkId = getIntent().getIntExtra("homeworkId",-1);
        }
        loadData();
    }

    /**
    * @Description 加载作业解析数据
    */
    private void loadData() {
        showLoading(false);
        Request.getRequestModel().getHomeworkRecord(homeworkId, new ICallBack<BaseResponse<List<HomeworkAnalysisBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<HomeworkAnalysisBean>> response) {
                dismissLoading();
                // A non-success code or null data only dismisses the loading; no toast or page is
                // shown.
                if (response.getCode() == ResponseCode.SUCCESS) {
                    if (response.getData() != null) {
                        totalPage = response.getData().size();
                        totalPageTv.setText(String.format(getString(R.string.homework_total_page),totalPage));
                        analysisPagerAdapter.refresh(response.getData());
                        // With zero or one record the label shows totalPage itself, so no records
                        // reads as page 0, and Back is offered at once.
                        if(totalPage <= 1){
                            currentPageTv.setText(String.format(getString(R.string.homework_current_page),totalPage));
                            nextTv.setVisibility(View.GONE);
                            backTv.setVisibility(View.VISIBLE);
                        }else {
                            // The label is set to 1 here because the pager sends no page-selected
                            // event for the first page it shows.
                            currentPageTv.setText(String.format(getString(R.string.homework_current_page),1));
                            nextTv.setVisibility(View.VISIBLE);
                            backTv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_homework_analysis_activity_last) {
            // Previous is disabled on page 0 and Next is hidden on the last page, so these moves
            // stay in range.
            viewPager.setCurrentItem(currentPage-1,true);
        } else if (id == R.id.tv_homework_analysis_activity_next) {
            viewPager.setCurrentItem(currentPage+1,true);
        } else if (id == R.id.tv_homework_analysis_activity_back) {
            finish();
        }
    }

    @Override
    protected void destroy() {

    }
}
