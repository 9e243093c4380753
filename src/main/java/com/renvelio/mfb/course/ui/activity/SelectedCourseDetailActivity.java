/*
 * Shows one selected course: its title, date range, lesson count and list of lessons, plus a
 * button that opens the assistant's QR code dialog. The course id from the intent is fetched by
 * loadData, which serves the first load, pull-to-refresh and "loadPage" events alike. Each
 * successful reply is kept in selectedCourseDetailBean, which the item and button click handlers
 * read. Tapping a lesson opens its lesson detail with the course's assistant and type. EventBus
 * registration happens in onCreate and removal in onDestroy.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.MyLessonDetailAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.SelectedCourseDetailBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.DialogUtils;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectedCourseDetailActivity extends BaseActivity {

    private final static String TAG = "SelectedCourseDetailActivity";

    private TextView titleTv;
    private TextView courseTimeTv;
    private TextView courseCountTv;
    private RecyclerView recyclerView;
    private MyLessonDetailAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout contactTeacherBtn;

    /**
     * Last successfully loaded course; null until the first success.
     */
    private SelectedCourseDetailBean selectedCourseDetailBean;
    /**
     * Read from the courseId extra with -1 as the default, and sent to the server as it stands.
     */
    private int courseId;
    private int courseType;

    /**
     * The id goes in the "courseId" extra read by initData().
     */
    public static void startActivity(Context context, int courseId) {
        Intent intent = new Intent(context, SelectedCourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void onCreate() {
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.course_detail_title));
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        titleTv = findViewById(R.id.tv_course_detail_title);
        courseCountTv = findViewById(R.id.tv_course_detail_course_count);
        courseTimeTv = findViewById(R.id.tv_course_detail_course_time);
        recyclerView = findViewById(R.id.rv_course_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MyLessonDetailAdapter(this);
        adapter.setOnItemClickListener((item, position) -> {
            // Items exist only after a successful load has set selectedCourseDetailBean, so it is
            // not null here; a missing assistant gives -1 as the user id, and the type comes from
            // the course, not the item.
            JumpUtil.jump2LessonDetail(this, item.getId(), selectedCourseDetailBean.getAssistantInfo() == null ? -1 : selectedCourseDetailBean.getAssistantInfo().getUserId(), selectedCourseDetailBean.getType());
        });
        recyclerView.setAdapter(adapter);
        smartRefreshLayout = findViewById(R.id.srl_course_detail);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setRefreshHeader(new SmartreRefreshHeaderView(this));
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            loadData(true, courseId);
        });
        contactTeacherBtn = findViewById(R.id.ll_course_activity_contacts_teacher);
        contactTeacherBtn.setOnClickListener(v -> {
            // nothing to show before the course is loaded or when it has no assistant
            if (selectedCourseDetailBean == null || selectedCourseDetailBean.getAssistantInfo() == null) {
                return;
            }
            DialogUtils.showContactTeacherDialog(this, selectedCourseDetailBean.getAssistantInfo().getQrCode(), "SelectedCourseDetailActivityQrDialog");
        });
    }

    private void initData() {
        if (getIntent() != null) {
            courseId = getIntent().getIntExtra("courseId", -1);
        }
        loadData(false, courseId);
    }


    private void loadData(boolean isRefresh, int courseId) {
        // A refresh skips the loading overlay, since the pull header already shows progress.
        if (!isRefresh) {
            showLoading(false);
        }
        Request.getRequestModel().getSelectedCourseDetailById(courseId, new ICallBack<BaseResponse<SelectedCourseDetailBean>>() {
            @Override
            public void onSuccess(BaseResponse<SelectedCourseDetailBean> selectedCourseDetailBeanBaseResponse) {
                // Loading and refresh are both ended before the code check; a reply with a failure
                // code or no data leaves the screen as it was, without a toast.
                dismissLoading();
                if (smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
                if (selectedCourseDetailBeanBaseResponse.getCode() == ResponseCode.SUCCESS && selectedCourseDetailBeanBaseResponse.getData() != null) {
                    selectedCourseDetailBean = selectedCourseDetailBeanBaseResponse.getData();
                    titleTv.setText(selectedCourseDetailBean.getTitle());
                    // Time line is the label, then start date and end date joined by a dash.
                    courseTimeTv.setText(getString(R.string.mycourse_course_time) + selectedCourseDetailBean.getStartDate() + "-" + selectedCourseDetailBean.getEndDate());
                    // The lesson-count resource is a format pattern filled with getLessons().
                    courseCountTv.setText(String.format(getString(R.string.mycourse_select_course_count), selectedCourseDetailBean.getLessons()));
                    courseType = selectedCourseDetailBeanBaseResponse.getData().getType();
                    adapter.refresh(selectedCourseDetailBeanBaseResponse.getData().getClassInfos());
                }
            }

            @Override
            public void onFailure(String message) {
                if (smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
                dismissLoading();
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handData(BaseEvent event) {
        // Reloads as a refresh, so no loading overlay is shown for the event.
        if ("loadPage".equals(event.getFlag())) {
            loadData(true, courseId);
        }
    }

    /**
     * Left empty because unregistering from EventBus is done in onDestroy below.
     */
    @Override
    protected void destroy() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
