/*
 * Shows the wrong-homework items passed in through the start intent as pages of a pager, opening
 * at a chosen index, with previous and next buttons that step the pager. The page-change listener
 * turns those buttons on or off. currentPage is shared state: it is seeded from the intent index,
 * kept current by onPageSelected, and read by onClick and getCurrentPosition. The adapter's item
 * listener opens a confirm dialog, and confirming sends a delete request for that item's question
 * id. On success the item leaves the list, the adapter is refreshed and an EventBus event is
 * posted.
 */
package com.renvelio.mfb.course.ui.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.WrongHomeworkAnalysisPagerAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.widget.NoScrollViewPager;
import com.renvelio.mfb.course.widget.dialog.BaseDialog;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 错题解析
 */
public class WrongHomeworkAnalysisActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPager;
    private WrongHomeworkAnalysisPagerAdapter adapter;
    private int currentPage;
    /**
     * Page count used by onPageSelected to decide whether the next button is enabled; stays 0
     * until a non-empty list is loaded.
     */
    private int totalPage;
    private TextView lastTv;
    private TextView nextTv;
    private TextView titleTv;
    private List<WrongHomeworkBean> datas;
    private String title;

    /**
     * The list is cast to Serializable to go into the bundle, so a List implementation that is not
     * Serializable fails here with a ClassCastException; index is the page shown first.
     */
    public static void startActivity(Context context, List<WrongHomeworkBean> datas, int index, String title) {
        Intent intent = new Intent(context, WrongHomeworkAnalysisActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) datas);
        bundle.putString("title", title);
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wrong_homework_analysis;
    }

    @Override
    protected void onCreate() {
        // initView must come first because initData writes to lastTv, titleTv, adapter and
        // viewPager, which are only assigned there.
        initView();
        initData();
    }

    private void initView() {
        ImageView backIv = findViewById(R.id.back);
        backIv.setImageResource(R.mipmap.ic_close_black);
        backIv.setOnClickListener(v -> finish());
        findViewById(R.id.line).setVisibility(View.GONE);

        titleTv = findViewById(R.id.title);

        viewPager = findViewById(R.id.svp_wrong_homework_analysis_activity);
        lastTv = findViewById(R.id.tv_wrong_homework_analysis_activity_last);
        nextTv = findViewById(R.id.tv_wrong_homework_analysis_activity_next);

        nextTv.setOnClickListener(this);
        lastTv.setOnClickListener(this);

        adapter = new WrongHomeworkAnalysisPagerAdapter(this);
        // The position argument is ignored; only the bean is carried into the dialog and then into
        // the delete request.
        adapter.setListener((bean, position) -> showRemoveWrongHomeworkDialog(bean));
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentPage in step with the visible page lets onClick step from the
                // page actually shown, including after a swipe.
                currentPage = position;
                if (position > 0) {
                    lastTv.setEnabled(true);
                } else {
                    lastTv.setEnabled(false);
                }
                // With totalPage 3, position 0 disables last and enables next, position 1 enables
                // both, and position 2 disables next.
                if (position < totalPage - 1) {
                    nextTv.setEnabled(true);
                } else {
                    nextTv.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void destroy() {

    }

    private void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            datas = (List<WrongHomeworkBean>) bundle.getSerializable("data");
            title = bundle.getString("title");
            // Bundle.getInt gives 0 when "index" is absent, so the first page is used by default.
            currentPage = bundle.getInt("index");
        }
        // Only the previous button is set here; the next button's state comes from onPageSelected.
        lastTv.setEnabled(currentPage != 0);
        titleTv.setText(title);
        // A null or empty list leaves totalPage at 0 and the adapter unfilled, so the pager stays
        // empty.
        if (datas != null && datas.size() > 0) {
            totalPage = datas.size();
            adapter.refresh(datas);
            viewPager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_wrong_homework_analysis_activity_last) {
            viewPager.setCurrentItem(currentPage - 1, true);
        } else if (id == R.id.tv_wrong_homework_analysis_activity_next) {
            viewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    private void showRemoveWrongHomeworkDialog(WrongHomeworkBean bean) {
        // Any dialog still showing under the same tag is dismissed first so two confirm dialogs
        // never stack.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("showRemoveWrongHomeworkDialog");
        if (fragment instanceof BaseDialog) {
            ((BaseDialog) fragment).dismiss();
        }
        // Only the right button starts the delete; the left button's action is empty.
        new BaseDialog().init()
                .setTouchCancelable(true)
                .setContent(getString(R.string.wrong_homework_remove_tip))
                .setLeftBtnClickListener(() -> {
                })
                .setRightBtnClickListener(() -> {
                    deleteDatasRequest(bean);
                })
                .show(getSupportFragmentManager(), "showRemoveWrongHomeworkDialog");
    }

    private void deleteDatasRequest(WrongHomeworkBean bean) {
        // The id goes into a set that Gson turns into a one-element JSON array; with a null bean
        // the array is empty.
        Set<Object> questionIds = new HashSet<>();
        if (bean != null) {
            questionIds.add(bean.getQuestionId());
        }
        showLoading(false);
        Request.getRequestModel().delteWrongHomework(new Gson().toJson(questionIds), new ICallBack<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> data) {
                dismissLoading();
                // Removal only happens when both the response code is SUCCESS and the returned
                // flag is true; otherwise the server message is shown.
                if (data.getCode() == ResponseCode.SUCCESS && data.getData()) {
                    deleteSuccess(bean);
                } else {
                    dismissLoading();
                    ToastHelp.showShort(data.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(message);
            }
        });
    }

    /**
     * Returns the last selected page, or the start index if no page has been selected yet.
     */
    public int getCurrentPosition() {
        return currentPage;
    }

    private void deleteSuccess(WrongHomeworkBean bean) {
        // List.remove drops the first element equal to bean; totalPage is then recomputed so the
        // next-button check in onPageSelected uses the smaller size.
        datas.remove(bean);
        totalPage = datas.size();
        adapter.refresh(datas);
        BaseEvent<Object> baseEvent = new BaseEvent<>();
        // Subscribers elsewhere match on this flag string to react to the deletion.
        baseEvent.setFlag("detele_wrong_homework_success");
        EventBus.getDefault().post(baseEvent);
    }
}
