/*
 * Shows a month calendar with the days that have courses marked, and a list of the classes on the
 * selected day. Loading a month happens at start, on month change and on pull-to-refresh: it asks
 * the server for the month's course days, then loads the classes of currentDate and marks the
 * returned days on the calendar. Picking a day loads only that day's classes, except for the
 * selection that follows a month change, which the isMouthChange flag skips. The fields
 * currentYear, currentMon and currentDate are the shared state the request methods read. A
 * "loadPage" EventBus event reloads the day's list; registration happens in onCreate and removal
 * in destroy.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.ScheduleClassAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.ClassListBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.TimeUtils;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleClassActivity extends BaseActivity {

    private final static String TAG = "ScheduleClassActivity";

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ScheduleClassAdapter adapter;
    private TextView mouthDayTv;
    private CalendarView calendarView;
    private ImageView leftIv, rightIv;
    private RelativeLayout noDataRl;
    private TextView noDataTv;

    /**
     * Year and month of the month shown; getData() builds its date range from these two fields.
     */
    private int currentYear;
    private int currentMon;
    /**
     * Day whose classes getClassByDate() requests; set from the launch extra, then replaced by
     * each calendar selection.
     */
    private String currentDate;
    /**
     * Set by the month-change listener and cleared by the next selection, so that selection does
     * not send a second day request.
     */
    private boolean isMouthChange = false;


    /**
     * The date string goes in the "date" extra, which initData() reads as the first day to load.
     */
    public static void startActivity(Context context, String date) {
        Intent intent = new Intent(context, ScheduleClassActivity.class);
        intent.putExtra("date", date);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule_class;
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate() {
        // initView must run before initData, since initData reads the calendar's month and the
        // request callbacks write to the views built here.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.title).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv_class);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ScheduleClassAdapter(this);
        recyclerView.setAdapter(adapter);
        // Lessons without assistant info pass 0 as the assistant user id.
        adapter.setOnItemClickListener((item, position) -> JumpUtil.jump2LessonDetail(this, item.getId(), item.getAssistantInfo() == null ? 0 : item.getAssistantInfo().getUserId(), item.getCourseType()));
        calendarView = findViewById(R.id.cv_class);
        calendarView.setOnlyCurrentMode();
        calendarView.setMonthViewScrollable(false);
        leftIv = findViewById(R.id.iv_class_left);
        rightIv = findViewById(R.id.iv_class_right);
        mouthDayTv = findViewById(R.id.tv_class_time);
        // The month is zero-padded, so month 3 prints as 03 after the year.
        mouthDayTv.setText(String.format("%d年%02d月", calendarView.getCurYear(), calendarView.getCurMonth()));
        leftIv.setOnClickListener(v -> {
            calendarView.scrollToPre();
        });
        rightIv.setOnClickListener(v -> {
            calendarView.scrollToNext();
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Month and day are joined without padding, so the 5th of March gives year-3-5.
                currentDate = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
                // a selection caused by a month change is already loaded through getData()
                if (!isMouthChange) {
                    getClassByDate();
                }
                // The flag is cleared whether or not the request was skipped, so only the first
                // selection after a month change is skipped.
                isMouthChange = false;
            }
        });
        calendarView.setOnMonthChangeListener((year, month) -> {
            isMouthChange = true;
            mouthDayTv.setText(String.format("%d年%02d月", year, month));
            // getData() fetches the month that these fields give.
            currentYear = year;
            currentMon = month;
            getData();
        });
        smartRefreshLayout = findViewById(R.id.srl_class);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setRefreshHeader(new SmartreRefreshHeaderView(this));
        // Pull-to-refresh reloads the whole shown month, both its marks and the day list; the
        // callback that ends the request chain stops the refresh header.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            getData();
        });
        noDataRl = findViewById(R.id.rl_class_no_data);
        noDataTv = findViewById(R.id.tv_class_no_data);
    }

    private void initData() {
        if (getIntent() != null) {
            // With no "date" extra, getStringExtra gives null and currentDate stays null until a
            // day is picked.
            currentDate = getIntent().getStringExtra("date");
        }
        // The first month loaded is the calendar's own current month, read from the calendar and
        // not parsed from the date extra.
        currentYear = calendarView.getCurYear();
        currentMon = calendarView.getCurMonth();
        getData();
    }

    private void getData() {
        // The range bounds come from TimeUtils for currentYear and currentMon.
        getCourseDate(TimeUtils.getSupportBeginDayofMonth(currentYear, currentMon),
                TimeUtils.getSupportEndDayofMonth(currentYear, currentMon));
    }

    /**
     * 获取有课程的日期
     */
    private void getCourseDate(String beginDate, String endDate) {
        // On the success path the loading stays up through the chained day request, which
        // dismisses it; the other branches here dismiss it themselves.
        showLoading(false);
        Request.getRequestModel().getCourseDate(beginDate, endDate, new ICallBack<BaseResponse<String[]>>() {
            @Override
            public void onSuccess(BaseResponse<String[]> stringBaseResponse) {
                if (stringBaseResponse.getCode() == ResponseCode.SUCCESS) {
                    // Any non-null array, even an empty one, goes on to the day request, which
                    // dismisses the loading and stops the refresh; the marks are set right after
                    // that request is sent.
                    if (stringBaseResponse.getData() != null) {
                        getClassByDate();
                        setSchmem(stringBaseResponse.getData());
                    } else {
                        // With no data the empty view is shown and the day's classes are not
                        // requested.
                        dismissLoading();
                        noDataRl.setVisibility(View.VISIBLE);
                        noDataTv.setText(getString(R.string.mycourse_today_no_course));
                        recyclerView.setVisibility(View.GONE);
                        if (smartRefreshLayout.isRefreshing()) {
                            smartRefreshLayout.finishRefresh();
                        }
                    }
                } else {
                    dismissLoading();
                    ToastHelp.showShort(R.string.base_net_error);
                    if (smartRefreshLayout.isRefreshing()) {
                        smartRefreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
                if (smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * 获取指定某一天的课程
     */
    private void getClassByDate() {
        // Called on its own after a day selection or event, and from getCourseDate's success path.
        showLoading(false);
        Request.getRequestModel().getClassByDate(currentDate, new ICallBack<BaseResponse<ClassListBean>>() {
            @Override
            public void onSuccess(BaseResponse<ClassListBean> listBeanBaseResponse) {
                dismissLoading();
                if (listBeanBaseResponse.getCode() == ResponseCode.SUCCESS && listBeanBaseResponse.getData() != null) {
                    // A successful reply with a null or empty list shows the empty view, adding
                    // the next class time when the server sends one.
                    if (listBeanBaseResponse.getData().getList() == null || listBeanBaseResponse.getData().getList().size() == 0) {
                        noDataRl.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(listBeanBaseResponse.getData().getNextClassTime())) {
                            // Text is the no-course message, a line break, then the next-course
                            // label directly followed by the time.
                            noDataTv.setText(String.format("%s\n%s%s", getString(R.string.mycourse_today_no_course), getString(R.string.mycourse_today_next_course), listBeanBaseResponse.getData().getNextClassTime()));
                        } else {
                            noDataTv.setText(getString(R.string.mycourse_today_no_course));
                        }
                    } else {
                        noDataRl.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.refresh(listBeanBaseResponse.getData().getList());
                    }
                } else {
                    // A failure code or missing data also switches to the empty view, while
                    // onFailure below only shows the toast and leaves the views as they are.
                    ToastHelp.showShort(R.string.base_net_error);
                    noDataRl.setVisibility(View.VISIBLE);
                    noDataTv.setText(getString(R.string.mycourse_today_no_course));
                    recyclerView.setVisibility(View.GONE);
                }
                if (smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
                if (smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * 设置有课的日期标记
     */
    private void setSchmem(String[] dates) {
        // A null or empty array returns before setSchemeDate, so the marks already on the calendar
        // are left as they are.
        if (dates == null || dates.length == 0)
            return;
        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (int i = 0; i < dates.length; i++) {
            String date = dates[i];
            // Year, month and day are taken from each string, so a reply that comes after the
            // month was changed still marks its own days.
            com.haibin.calendarview.Calendar schemeCalendar = getSchemeCalendar(TimeUtils.getYear(date), TimeUtils.getMonth(date), TimeUtils.getDay(date), getResources().getColor(R.color.color_FB4B09), "");
            // Each mark is keyed by its Calendar's toString().
            map.put(schemeCalendar.toString(), schemeCalendar);
        }

        calendarView.setSchemeDate(map);
    }

    /**
     * 生成日期标记对象
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String scheme) {
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(scheme);
        return calendar;
    }

    /**
     * Runs on the main thread, so it can touch views; a "loadPage" event reloads the classes of
     * currentDate but not the month's marks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handData(BaseEvent baseEvent) {
        if ("loadPage".equals(baseEvent.getFlag())) {
            getClassByDate();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_F7F8FA;
    }
}
