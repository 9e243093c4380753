/*
 * Shows the homework list for one lesson and sends each tapped item to a screen chosen by its
 * status. The lesson id, title and position arrive as intent extras from startActivity and are
 * read in initData. initData must run after initView, because it fills the title view and then
 * calls loadData, which needs the adapter and refresh layout. loadData fetches the list, and its
 * callback sets both the refresh header and the list or no-data view. The same reload runs on
 * pull-to-refresh and when an EventBus event with the "loadPage_homework" flag arrives.
 */
package com.renvelio.mfb.course.ui.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.HomeworkListAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.HomeworkListBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业列表
 */
public class HomeworkListActivity extends BaseActivity {

    /**
     * Lesson whose homework is listed; loadData sends it to the request, and status-1 items pass
     * it on to HomeworkActivity.
     */
    private int lessonid;
    private TextView lessonNameTv;
    private RecyclerView recyclerView;
    private HomeworkListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private TextView noDataTv;

    /**
     * The extra keys written here must match the keys initData reads; position is zero-based and
     * is shown one higher in the title.
     */
    public static void startActivity(Context context, int lessonid, String title, int position) {
        Intent intent = new Intent(context, HomeworkListActivity.class);
        intent.putExtra("lessonId", lessonid);
        intent.putExtra("title", title);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_list;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_4074FC;
    }

    @Override
    protected boolean isUseBlackFontWithStatusBar() {
        return false;
    }

    @Override
    protected void onCreate() {
        // Registers before the first load so a reload event is not missed; destroy unregisters the
        // same instance.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener((v) -> finish());
        recyclerView = findViewById(R.id.rv_homework_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HomeworkListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Status 1 opens HomeworkActivity, status 4 opens the score screen with the item's score,
        // status 2 shows one tip, and any other status shows another tip.
        adapter.setItemClickListener((HomeworkListBean homework, int pos) -> {
            if (homework.getStatus() == 1) {
                HomeworkActivity.startActivity(HomeworkListActivity.this, homework.getId(), lessonid);
            } else if (homework.getStatus() == 4) {
                HomeworkScoreActivity.startActivity(HomeworkListActivity.this, homework.getId(), homework.getCurrectScore());
            } else if (homework.getStatus() == 2)
                ToastHelp.showShort(getString(R.string.homework_status_correcting_tip));
            else ToastHelp.showShort(getString(R.string.homework_status_overdue_tip));
        });
        lessonNameTv = findViewById(R.id.tv_homework_list_name);
        noDataTv = findViewById(R.id.tv_homework_list_no_data);
        refreshLayout = findViewById(R.id.srl_homework_list);
        refreshLayout.setEnableRefresh(true);

        SmartreRefreshHeaderView smartreRefreshHeaderView = new SmartreRefreshHeaderView(this);
        smartreRefreshHeaderView.setBackgroundColor(getResources().getColor(R.color.color_4074FC));
        smartreRefreshHeaderView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        refreshLayout.setRefreshHeader(smartreRefreshHeaderView);
        // A pull passes true so no loading dialog appears on top of the refresh header.
        refreshLayout.setOnRefreshListener((RefreshLayout m) -> loadData(true));
    }

    private void initData() {
        if (getIntent() != null) {
            // Falls back to -1 when the extra is missing, and that value is still sent to the
            // request.
            lessonid = getIntent().getIntExtra("lessonId", -1);
            String lessonName = getIntent().getStringExtra("title");
            // If the extra is missing, the default of 1 makes the title show 2.
            int position = getIntent().getIntExtra("position", 1);
            // For example, position 0 and name "Fractions" put 1 and "Fractions" into the format
            // string.
            lessonNameTv.setText(String.format(getString(R.string.homework_list_title), (position + 1), lessonName));
        }
        loadData(false);
    }


    private void loadData(boolean isRefreshing) {
        // Only a first load or an event-driven reload shows the blocking loading dialog.
        if (!isRefreshing)
            showLoading(false);
        Request.getRequestModel().getHomeworkList(lessonid, new ICallBack<BaseResponse<List<HomeworkListBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<HomeworkListBean>> response) {
                dismissLoading();
                // The refresh header is closed only if a pull started this load.
                if (refreshLayout.isRefreshing())
                    refreshLayout.finishRefresh();
                // A successful response with an empty list still counts as no data: size 0 gives
                // setResult(false), but the adapter still gets the empty list.
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    setResult(response.getData().size() > 0);
                    adapter.refresh(response.getData());
                } else {
                    // A failure code or null data hides the list and shows the no-data text as
                    // well as the error toast.
                    setResult(false);
                    ToastHelp.showShort(getString(R.string.base_net_error));
                }
            }

            @Override
            public void onFailure(String message) {
                // The same clean-up as the success path, so the header and loading dialog are
                // closed whichever callback runs.
                if (refreshLayout.isRefreshing())
                    refreshLayout.finishRefresh();
                setResult(false);
                dismissLoading();
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }

    /**
     * Keeps the list and the no-data text mutually exclusive, so exactly one of them is visible.
     */
    private void setResult(boolean isData) {
        if (isData) {
            recyclerView.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataTv.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(BaseEvent event) {
        // Other flags on the shared BaseEvent bus are ignored.
        if ("loadPage_homework".equals(event.getFlag())) {
            loadData(false);
        }
    }
}
