/*
 * Shows one lesson's detail screen: a header, a timeline of lesson rows, a handout download button
 * and a homework list, all filled from one getLessonDetail request. initData reads the ids from
 * the intent and loads with a loading indicator; pull-to-refresh and two EventBus flags reload
 * through the same loadData with isRefresh true. On success, setResult renders the header and then
 * builds the timeline rows in a fixed order, before-lesson, main lesson, after-lesson, homework,
 * sharing currentNum and topIsFinish as running counters between them. On destroy it unregisters
 * from EventBus and posts a loadPage event.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.LessonDetailHomeworkListAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.HomeworkListBean;
import com.renvelio.mfb.course.bean.LessonDetailBean;
import com.renvelio.mfb.course.bean.LessonDetailLessonBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkScoreActivity;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.TimeUtils;
import com.renvelio.mfb.course.widget.LessonDetailLessonView;
import com.renvelio.mfb.course.widget.PPtDownloadBtn;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @des 课程详情
 */
public class LessonDetailActivity extends BaseActivity implements View.OnClickListener {
    private PPtDownloadBtn pptDownloadBtn;
    private TextView titleTv;
    private TextView teacherNameTv;
    /**
     * Holds the timeline rows; initContainer empties it before each refreshed render so rows are
     * not appended a second time.
     */
    private LinearLayout lessonContainer;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noHomeworkTv;
    private LessonDetailHomeworkListAdapter adapter;
    /**
     * Data from the last successful response; null until the first load succeeds, which the
     * handout click checks.
     */
    private LessonDetailBean lessonDetailBean;
    /**
     * Number given to the next timeline row; starts at 1 and rises by one per lesson row added.
     */
    int currentNum = 1;
    /**
     * Finish state of the previous lesson row, handed to the next row as its topIsFinish.
     */
    boolean topIsFinish = false;
    private int assistantId;
    private int lessonId;
    /**
     * Read from the intent and passed through unchanged to every JumpUtil.jumpJudge call made from
     * the rows.
     */
    private int lessonType;

    /**
     * initData reads these extras back under the same keys.
     */
    public static void startActivity(Context context, int lessonId, int assistantId, int lessonType) {
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("lessonType", lessonType);
        intent.putExtra("assistantId", assistantId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_detail;
    }

    @Override
    protected void onCreate() {
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    protected boolean isUseFullScreenMode() {
        //选是沉浸式状态栏
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_4074FC;
    }

    // true状态栏字体设置为黑色，false反之
    @Override
    protected boolean isUseBlackFontWithStatusBar() {
        return false;
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        titleTv = findViewById(R.id.tv_lesson_detail_title);
        teacherNameTv = findViewById(R.id.tv_lesson_detail_name);
        pptDownloadBtn = findViewById(R.id.pdb_lesson_detail);
        pptDownloadBtn.setOnClickListener(this);
        lessonContainer = findViewById(R.id.ll_lesson_detail);
        recyclerView = findViewById(R.id.rv_lesson_detail);
        adapter = new LessonDetailHomeworkListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Routes a homework row by status: 1 opens HomeworkActivity, 4 opens the score screen with
        // the row's score, 2 shows the correcting tip, and every other value shows the overdue
        // tip.
        adapter.setItemClickListener((data, position) -> {
            if (data.getStatus() == 1) {
                HomeworkActivity.startActivity(this, data.getId(), data.getLessonId());
            } else if (data.getStatus() == 4) {
                //查看作业成绩
                HomeworkScoreActivity.startActivity(this, data.getId(), data.getCurrectScore());
            } else if (data.getStatus() == 2) {
                ToastHelp.showShort(getString(R.string.homework_status_correcting_tip));
            } else {
                ToastHelp.showShort(getString(R.string.homework_status_overdue_tip));
            }
        });
        noHomeworkTv = findViewById(R.id.tv_lesson_detail_no_homework);
        refreshLayout = findViewById(R.id.srl_lesson_detail);
        refreshLayout.setEnableRefresh(true);
        SmartreRefreshHeaderView headerView = new SmartreRefreshHeaderView(this);
        headerView.setBackgroundResource(R.drawable.shape_lesson_detail_bar_bg);
        headerView.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        refreshLayout.setRefreshHeader(headerView);
        // A pull reloads with isRefresh true, so the pull header stands in for the loading
        // indicator.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            loadData(true);
        });

        initContainer();
    }

    private void initData() {
        if (getIntent() != null) {
            // Missing extras fall back to -1 for both ids and 1 for the type; these values go to
            // the request and the rows unchanged.
            lessonId = getIntent().getIntExtra("lessonId", -1);
            assistantId = getIntent().getIntExtra("assistantId", -1);
            lessonType = getIntent().getIntExtra("lessonType", 1);
        }
        loadData(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pdb_lesson_detail) {
            // The button is hidden when there is no handout, but this also covers a click before
            // the first load has succeeded.
            if (lessonDetailBean == null || TextUtils.isEmpty(lessonDetailBean.getHandoutDraw())) {
                ToastHelp.showShort(R.string.lesson_detail_no_ppt_tip);
                return;
            }
            pptDownloadBtn.clickBtn();
        }
    }

    @Override
    protected void destroy() {
        // After unregistering, a loadPage event is posted for other subscribers; handEvent here
        // does not react to that flag.
        EventBus.getDefault().unregister(this);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setFlag("loadPage");
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * Requests the detail for the current lessonId and assistantId. A first load shows the loading
     * indicator, a refresh relies on the pull header instead, and each callback first ends
     * whichever of the two was started.
     */
    private void loadData(boolean isRefresh) {
        if (!isRefresh) {
            showLoading(true);
        }
        Request.getRequestModel().getLessonDetail(lessonId, assistantId, new ICallBack<BaseResponse<LessonDetailBean>>() {
            @Override
            public void onSuccess(BaseResponse<LessonDetailBean> result) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    dismissLoading();
                }
                // A response counts as usable only when the code is SUCCESS and data is present;
                // any other response shows the same network-error toast as a failed call.
                if (result.getCode() == ResponseCode.SUCCESS && result.getData() != null) {
                    // Rows are cleared only on success, so a failed or refused refresh keeps the
                    // old rows on screen.
                    if (isRefresh) {
                        initContainer();
                    }
                    lessonDetailBean = result.getData();
                    setResult();
                } else {
                    ToastHelp.showShort(R.string.base_net_error);
                }
            }

            @Override
            public void onFailure(String message) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    dismissLoading();
                }
                ToastHelp.showShort(R.string.base_net_error);
            }
        });
    }

    /**
     * Order matters: the before, main and after rows are added in that sequence because each reads
     * currentNum and topIsFinish as the previous one left them, and the homework row takes the
     * final number. Example with a before-lesson and no after-lesson: rows numbered 1, 2, then
     * homework 3.
     */
    private void setResult() {
        // The title format takes the lesson number first, then the title.
        titleTv.setText(String.format(getString(R.string.homework_list_title), lessonDetailBean.getNo(), lessonDetailBean.getTitle()));
        pptDownloadBtn.setVisibility(TextUtils.isEmpty(lessonDetailBean.getHandoutDraw()) ? View.GONE : View.VISIBLE);
        String startTime = lessonDetailBean.getStartAt();
        String endTime = lessonDetailBean.getEndAt();
        String mm = TimeUtils.formatMM_s(startTime);
        String dd = TimeUtils.formatdd_s(startTime);
        // Shows two parts taken from the start time by TimeUtils, joined by a dot, then a space
        // and the teacher name.
        teacherNameTv.setText(String.format("%s.%s %s", mm, dd, lessonDetailBean.getTeacherName()));
        pptDownloadBtn.setBtnStatus(lessonDetailBean.getHandoutDraw(), FileUtil.DOWNLOAD_PATH);
        setBeforLessonResult();
        setLessonResult(startTime, endTime);
        setAfterLessonResult();
        setHomeworkResult();
    }

    /**
     * Resets the row counters to 1 and false and empties the container; called once in initView
     * and again before each successful refresh is rendered.
     */
    private void initContainer() {
        currentNum = 1;
        topIsFinish = false;
        if (lessonContainer != null && lessonContainer.getChildCount() > 0) {
            lessonContainer.removeAllViews();
        }
    }

    /**
     * Adds the optional before-lesson row; when the response has none, nothing is added and the
     * counters stay as they are.
     */
    private void setBeforLessonResult() {
        LessonDetailBean.AssistantLesson beforLessonBean = lessonDetailBean.getLessonBefor();
        if (beforLessonBean != null) {
            LessonDetailLessonBean data = new LessonDetailLessonBean();
            String startTime = beforLessonBean.getStartAt();
            String endTime = beforLessonBean.getEndAt();
            data.setCourseId(beforLessonBean.getCourseId());
            data.setId(beforLessonBean.getId());
            data.setLessonId(beforLessonBean.getLessonId());
            data.setType(LessonDetailLessonView.TYPE_LESSON);
            data.setNum(currentNum);
            data.setTopIsFinish(false);
            data.setFinish(beforLessonBean.isFinish());
            data.setStartAt(TimeUtils.formatHHmm(startTime));
            data.setEndAt(TimeUtils.formatHHmm(endTime));
            data.setStatus(beforLessonBean.getStatus());
            data.setTitle(beforLessonBean.getTitle());
            LessonDetailLessonView view = new LessonDetailLessonView(this);
            view.initUI(data);
            view.setIOnclickListener(data1 -> {
                // Before and after rows pass the related lessonId, then their own id, with 2; the
                // main row below passes its own id twice with 1.
                JumpUtil.jumpJudge(this, data1.getStatus(), data1.getLessonId(), data1.getId(), 2, lessonType);
            });
            lessonContainer.addView(view);
            currentNum++;
            // The main lesson row, added next, will see whether this one finished.
            topIsFinish = beforLessonBean.isFinish();
        }
    }

    /**
     * Always adds the main lesson row, numbered after the before-lesson row if there was one, and
     * records its finish state for the after-lesson row.
     */
    private void setLessonResult(String startTime, String endTime) {
        LessonDetailLessonBean data = new LessonDetailLessonBean();
        data.setCourseId(lessonDetailBean.getCourseId());
        data.setId(lessonDetailBean.getId());
        data.setType(LessonDetailLessonView.TYPE_LESSON);
        data.setNum(currentNum);
        data.setTopIsFinish(topIsFinish);
        data.setFinish(lessonDetailBean.isFinish());
        data.setStartAt(TimeUtils.formatHHmm(startTime));
        data.setEndAt(TimeUtils.formatHHmm(endTime));
        data.setStatus(lessonDetailBean.getStatus());
        data.setTitle(lessonDetailBean.getTitle());
        LessonDetailLessonView view = new LessonDetailLessonView(this);
        view.initUI(data);
        lessonContainer.addView(view);
        view.setIOnclickListener(data1 -> {
            JumpUtil.jumpJudge(this, data1.getStatus(), data1.getId(), data1.getId(), 1, lessonType);
        });
        currentNum++;
        topIsFinish = lessonDetailBean.isFinish();
    }

    /**
     * Adds the optional after-lesson row; it does not update topIsFinish, since only the homework
     * row follows and that row never reads it.
     */
    private void setAfterLessonResult() {
        LessonDetailBean.AssistantLesson afterLessonBean = lessonDetailBean.getLessonAfter();
        if (afterLessonBean != null) {
            LessonDetailLessonBean data = new LessonDetailLessonBean();
            String startTime = afterLessonBean.getStartAt();
            String endTime = afterLessonBean.getEndAt();
            data.setCourseId(afterLessonBean.getCourseId());
            data.setId(afterLessonBean.getId());
            data.setLessonId(afterLessonBean.getLessonId());
            data.setType(LessonDetailLessonView.TYPE_LESSON);
            data.setNum(currentNum);
            data.setTopIsFinish(topIsFinish);
            data.setFinish(afterLessonBean.isFinish());
            data.setStartAt(TimeUtils.formatHHmm(startTime));
            data.setEndAt(TimeUtils.formatHHmm(endTime));
            data.setStatus(afterLessonBean.getStatus());
            data.setTitle(afterLessonBean.getTitle());
            LessonDetailLessonView view = new LessonDetailLessonView(this);
            view.initUI(data);
            view.setIOnclickListener(data1 -> {
                JumpUtil.jumpJudge(this, data1.getStatus(), data1.getLessonId(), data1.getId(), 2, lessonType);
            });
            lessonContainer.addView(view);
            currentNum++;
        }
    }

    /**
     * Fills the homework list or shows the empty text, then always adds one homework row to the
     * timeline with the current number.
     */
    private void setHomeworkResult() {
        //筛选作业的完成情况
        List<HomeworkListBean> mList = lessonDetailBean.getHomeworkListBeanList();
        LessonDetailLessonBean data = new LessonDetailLessonBean();
        boolean finish = false;
        if (mList != null && mList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noHomeworkTv.setVisibility(View.GONE);
            adapter.refresh(lessonDetailBean.getHomeworkListBeanList());
            // finish ends true only when no item has status 3 or 1: statuses 4 and 2 give true,
            // while 4 then 1 stops at the 1 and gives false.
            for (HomeworkListBean bean : mList) {
                int status = bean.getStatus();
                if (status == 3 || status == 1) {
                    finish = false;
                    break;
                }
                finish = true;
            }
            data.setFinish(finish);
        } else {
            // With a null or empty list setFinish is never called, so the row keeps whatever
            // finish value a new LessonDetailLessonBean starts with.
            recyclerView.setVisibility(View.GONE);
            noHomeworkTv.setVisibility(View.VISIBLE);
        }
        LessonDetailLessonView view = new LessonDetailLessonView(this);
        data.setType(LessonDetailLessonView.TYPE_HOMEWORK);
        // Unlike the lesson rows, this row gets no topIsFinish and does not advance currentNum.
        data.setNum(currentNum);
        view.initUI(data);
        lessonContainer.addView(view);
    }

    /**
     * Delivered on the main thread. Reloads as a refresh for the loadPage_homework and
     * liveLoadPage flags; every other flag, including the loadPage this screen posts on destroy,
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEvent(BaseEvent baseEvent) {
        if ("loadPage_homework".equals(baseEvent.getFlag()) || "liveLoadPage".equals(baseEvent.getFlag())) {
            loadData(true);
        }
    }
}
