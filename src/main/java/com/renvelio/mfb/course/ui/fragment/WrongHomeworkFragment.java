/*
 * Shows the courses that have wrong-homework entries as a vertical list, with a no-data view when
 * the server returns none. loadData fetches the list with a loading dialog, and pull-to-refresh
 * fetches it with the refresh header. Either of two deletion events from the bus also triggers a
 * silent refresh. Tapping a course opens its wrong-homework page for one subject.
 */
package com.renvelio.mfb.course.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.WrongHomeworkCourseAdapter;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.base.BaseFragment;
import com.renvelio.mfb.course.bean.WrongHomeworkCourseBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.homework.WrongHomeworkActivity;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WrongHomeworkFragment extends BaseFragment {

    private static final String TAG = "WrongHomeworkFragment";
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private RelativeLayout noDataV;

    private RecyclerView recyclerView;
    private WrongHomeworkCourseAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    View taskView;

    @Override
    protected View loadView(LayoutInflater inflater, ViewGroup container) {
        taskView = inflater.inflate(R.layout.fragment_wrong_homework, null);
        initView();
        return taskView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second register call on the same instance, which EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void loadData() {
        initData(false);
    }

    private void initView(){
        collapsingToolbarLayout = taskView.findViewById(R.id.ctl_wrong);
        collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
        collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER);

        refreshLayout = taskView.findViewById(R.id.srl_wrong_course);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader(new SmartreRefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(refreshLayout -> initData(true));

        recyclerView = taskView.findViewById(R.id.rv_wrong_course);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false));
        adapter = new WrongHomeworkCourseAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The first entry of the course's subjects is used. If subjects is null or empty, the id
        // defaults to 1.
        adapter.setListener((wrongHomeworkCourseBean, position) -> {
            int subjectId = 1;
            if (wrongHomeworkCourseBean.getSubjects() != null && wrongHomeworkCourseBean.getSubjects().length > 0) {
                subjectId = wrongHomeworkCourseBean.getSubjects()[0];
            }
            WrongHomeworkActivity.startActivity(getActivity(), wrongHomeworkCourseBean.getId(),subjectId);
        });

        noDataV = taskView.findViewById(R.id.rl_wrong_course_no_data);
    }

    /**
     * Fetches the course list, and isRefresh decides which progress indicator the user sees. Both
     * callbacks close the dialog and the refresh header, so either path clears whichever one was
     * shown.
     */
    private void initData(boolean isRefresh) {
        if (!isRefresh) {
            showLoading(false);
        }
        Request.getRequestModel().getWrongCourse(new ICallBack<BaseResponse<List<WrongHomeworkCourseBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<WrongHomeworkCourseBean>> response) {
                // dismissLoading is called on the refresh path too, where no dialog was opened.
                dismissLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    if (response.getData().size() > 0) {
                        noDataV.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.refresh(response.getData());
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noDataV.setVisibility(View.VISIBLE);
                    }
                } else {
                    // If the server answers with a non-SUCCESS code, its message is shown and the
                    // list and no-data views keep their current state.
                    ToastHelp.showShort(response.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastHelp.showShort(msg);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(BaseEvent event) {
        // Either deletion flag reloads through the refresh path, so no loading dialog is opened.
        // The header is finished only if it is actually refreshing.
        if ("batch_detele_wrong_homework_success".equals(event.getFlag()) || "detele_wrong_homework_success".equals(event.getFlag())) {
            initData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreate, so unregistering is skipped when the
        // instance was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
