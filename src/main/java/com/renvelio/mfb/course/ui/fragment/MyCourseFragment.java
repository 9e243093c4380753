/*
 * Shows the signed-in user's current week as a strip of dates, the classes for one chosen date in
 * a banner, and the list of selected courses. Loading runs as a chain of requests. loadData builds
 * the week from a CalendarView and asks which of its dates have classes. That request then loads
 * the chosen date's classes, and that one loads the selected courses. The week's days, its date
 * range and the chosen date are held in fields shared by every step, so initData must run before
 * any of them. A date tap, pull-to-refresh and a "loadPage" event each re-enter the chain at a
 * different point.
 */
package com.renvelio.mfb.course.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.DateAdapter;
import com.renvelio.mfb.course.adapter.SelectedCourseAdapter;
import com.renvelio.mfb.course.adapter.TodayClassBannerAdapter;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.base.BaseFragment;
import com.renvelio.mfb.course.bean.ClassListBean;
import com.renvelio.mfb.course.bean.CustomDayInfo;
import com.renvelio.mfb.course.bean.SelectedCourseBean;
import com.renvelio.mfb.course.listener.IOnBannerListener;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.ScheduleClassActivity;
import com.renvelio.mfb.course.ui.activity.SelectedCourseDetailActivity;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.TimeUtils;
import com.renvelio.mfb.course.widget.AppBarStateChangeListener;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCourseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MyCourseFragment";

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appBarLayout;

    /**
     * 展开状态
     */
    private boolean currentBarOpen = true;
    private TextView todayCourseTv;
    private LinearLayout allCourseBtn;
    private TextView todayNoCourseTv;
    private Banner banner;
    private RecyclerView dateRv;
    private RecyclerView allCourseRv;
    private TextView noCourseTipTv;
    private CalendarView calendarView;
    /**
     * The current week's entries. initData rebuilds this list, and getCourseDate later re-marks
     * the same objects, so getCourseDate needs initData to have run first.
     */
    private List<CustomDayInfo> days;
    /**
     * Stays empty until initData finds at least one day. Pull-to-refresh reuses these values, so a
     * refresh queries the same range that was loaded first.
     */
    private String startDate = "";
    private String endDate = "";
    private SelectedCourseAdapter selectedCourseAdapter;
    private DateAdapter dateAdapter;
    /**
     * The date string, in the TimeUtils.getData format, whose classes are shown. initData sets it
     * to today and a date tap replaces it. It is read by getClassByDate at request time and passed
     * on to ScheduleClassActivity.
     */
    private String currentDay;
    private SmartRefreshLayout smartRefreshLayout;

    private View taskView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is tied to onCreate and onDestroy, not to the view, so handData can be
        // called for the whole life of the fragment instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View loadView(LayoutInflater inflater, ViewGroup container) {
        // taskView must be assigned before initView runs, because initView looks up every widget
        // through it and does nothing when it is null.
        taskView = inflater.inflate(R.layout.fragment_my_course, null);
        initView();
        return taskView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void loadData() {
        initData();
    }

    private void initView(){
        if (null != taskView) {
            collapsingToolbarLayout = taskView.findViewById(R.id.ctl_mycourse);
            collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
            collapsingToolbarLayout.setExpandedTitleTypeface(
                    Typeface.DEFAULT_BOLD);
            collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.CENTER);
            appBarLayout = taskView.findViewById(R.id.abl_mycourse);

            // Only the EXPANDED and COLLAPSED states change the flag, so any other state keeps the
            // last value.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    if (state == State.EXPANDED) {
                        currentBarOpen = true;
                    } else if (state == State.COLLAPSED) {
                        currentBarOpen = false;
                    }

                }
            });
            todayCourseTv = taskView.findViewById(R.id.tv_mycourse_today_course);
            allCourseBtn = taskView.findViewById(R.id.ll_mycourse_all_course);
            todayNoCourseTv = taskView.findViewById(R.id.tv_mycourse_today_no_course_tip);
            banner = taskView.findViewById(R.id.banner_mycourse_today_course);
            dateRv = taskView.findViewById(R.id.rv_mycourse_date);
            dateRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            dateAdapter = new DateAdapter(getContext());
            dateRv.setAdapter(dateAdapter);
            // A tap reloads only the tapped date's classes. No loading dialog is shown, and
            // neither the week markers nor the selected courses are fetched again.
            dateAdapter.setOnItemClickListener((info, position) -> {
                currentDay = info.getDate();
                getClassByDate(false,false);
            });
            allCourseRv = taskView.findViewById(R.id.rv_mycourse_all_course);
            noCourseTipTv = taskView.findViewById(R.id.tv_mycourse_no_course_tip);
            allCourseRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            selectedCourseAdapter = new SelectedCourseAdapter(getContext());
            allCourseRv.setAdapter(selectedCourseAdapter);
            selectedCourseAdapter.setOnItemClickListener((selectedCourseBean, position) -> jump2CourseDetail(selectedCourseBean));
            allCourseBtn.setOnClickListener(this);
            // The CalendarView is built in code and never added to the layout. It serves only to
            // compute the current week's days, and setWeekStarWithMon makes that week begin on
            // Monday.
            calendarView = new CalendarView(getContext());
            calendarView.setWeekStarWithMon();
            smartRefreshLayout = taskView.findViewById(R.id.srl_mycourse);
            smartRefreshLayout.setEnableRefresh(true);
            smartRefreshLayout.setRefreshHeader(new SmartreRefreshHeaderView(getContext()));
            // A refresh re-runs the whole chain with isRefresh true. The refresh header then
            // stands in for the loading dialog and is closed at the end of the chain.
            smartRefreshLayout.setOnRefreshListener(refreshLayout -> getCourseDate(startDate, endDate,true));
        }
    }

    private void initData(){
        // Each library Calendar is copied into a CustomDayInfo. The entry flagged as the current
        // day also sets currentDay, so the first class request asks for today.
        List<Calendar> calendarList = calendarView.getCurrentWeekCalendars();
        days = new ArrayList<>();
        if (calendarList != null) {
            for (Calendar calendar : calendarList) {
                CustomDayInfo dayInfo = new CustomDayInfo();
                dayInfo.setYear(calendar.getYear());
                dayInfo.setMonth(calendar.getMonth());
                dayInfo.setDay(calendar.getDay());
                dayInfo.setDate(TimeUtils.getData(calendar.getYear(), calendar.getMonth(), calendar.getDay()));
                dayInfo.setWeek(calendar.getWeek());
                dayInfo.setWeekStr(TimeUtils.getWeekDay(calendar.getWeek()));
                dayInfo.setCurrentDay(calendar.isCurrentDay());
                if (calendar.isCurrentDay()) {
                    currentDay = dayInfo.getDate();
                }
                days.add(dayInfo);
            }
        }

        dateAdapter.refresh(days);

        // The first and last entries give the range, and with weeks starting on Monday startDate
        // is that Monday's date. If the list is empty, both dates keep their earlier values (empty
        // on first load), and the request is still sent.
        if(days.size() > 0) {
            startDate = days.get(0).getDate();
            endDate = days.get(days.size() - 1).getDate();
        }
        getCourseDate(startDate, endDate,false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_mycourse_all_course) {
            jump2AllClass();
        }
    }

    /**
     * Asks the server which dates between startDate and endDate have classes, then continues the
     * chain. A loading dialog is opened only when isRefresh is false. Both callbacks go on to
     * getClassByDate with loadSelectedCourse true, so the dialog or refresh header is always
     * closed by getSelectedCourse at the end.
     */
    private void getCourseDate(String startDate, String endDate,boolean isRefresh) {
        if (!isRefresh) {
            showLoading(false);
        }
        Request.getRequestModel().getCourseDate(startDate, endDate, new ICallBack<BaseResponse<String[]>>() {
            @Override
            public void onSuccess(BaseResponse<String[]> response) {
                // The next request is only started here and finishes in its own callback, so the
                // marker update below runs without waiting for it.
                getClassByDate(true,isRefresh);
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    String[] dateStr = response.getData();
                    for (CustomDayInfo day : days) {
                        String dayTime = day.getDate();
                        // Each marker is cleared first, so a day the server no longer lists loses
                        // it on a refresh.
                        day.setHavaClass(false);
                        for (String s : dateStr) {
                            // Dates are matched by exact string equality, so the server format
                            // must equal the one TimeUtils.getData produces.
                            if (dayTime.equals(s)) {
                                day.setHavaClass(true);
                            }
                        }
                    }

                }
                // The adapter is redrawn even when the code is not SUCCESS, in which case the
                // markers are shown unchanged.
                dateAdapter.refresh(days);
            }

            @Override
            public void onFailure(String msg) {
                ToastHelp.showShort(msg);
                getClassByDate(true,isRefresh);
            }
        });
    }

    /**
     * 获取当前选中日期的课程，loadSelectedCourse为true时再加载已选课程
     */
    private void getClassByDate(boolean loadSelectedCourse,boolean isRefresh) {
        // The date is read from currentDay when the call is made, not passed in, so the latest tap
        // or today's date is used.
        Request.getRequestModel().getClassByDate(currentDay, new ICallBack<BaseResponse<ClassListBean>>() {
            @Override
            public void onSuccess(BaseResponse<ClassListBean> response) {
                // The selected-course request starts before this response is rendered, which keeps
                // the chain moving whatever the class data holds.
                if (loadSelectedCourse) {
                    getSelectedCourse(isRefresh);
                }
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    if (response.getData().getList() != null && response.getData().getList().size() > 0) {
                        classResult(true,response.getData());
                    } else {
                        classResult(false,response.getData());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                classResult(false,null);
                if (loadSelectedCourse) {
                    getSelectedCourse(isRefresh);
                }
            }
        });
    }

    /**
     * Last step of the chain. When isRefresh is true it closes the refresh header, otherwise the
     * loading dialog opened by getCourseDate, on success and on failure alike.
     */
    private void getSelectedCourse(boolean isRefresh) {
        Request.getRequestModel().getSelectedCourse(new ICallBack<BaseResponse<List<SelectedCourseBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<SelectedCourseBean>> response) {
                if (isRefresh) {
                    if (smartRefreshLayout.isRefreshing()) {
                        smartRefreshLayout.finishRefresh();
                    }
                } else {
                    dismissLoading();
                }
                // A failing code, null data or an empty list all lead to the same empty state: the
                // list is hidden and the tip is shown.
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null && response.getData().size() > 0) {
                    courseResult(true, response.getData());
                } else {
                    courseResult(false,null);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isRefresh) {
                    if (smartRefreshLayout.isRefreshing()) {
                        smartRefreshLayout.finishRefresh();
                    }
                } else {
                    dismissLoading();
                }
                courseResult(false,null);
                ToastHelp.showShort(msg);
            }
        });
    }

    /**
     * A true hasData requires non-null data with a non-empty list. Callers pass true only in that
     * case.
     */
    private void classResult(boolean hasData,ClassListBean classListBean) {
        if (hasData) {
            List<ClassListBean.ClassBean>classBeans = classListBean.getList();
            // Builds HTML with the class count in a separate highlight colour between two fixed
            // text segments. For three classes, "3" appears in that colour.
            String text = "<font color='#666666'>\u5f53\u5929\u5171</font><font color='#FB4B09'>" + classBeans.size() + "</font><font color='#666666'>\u8282\u8bfe</font>";
            todayCourseTv.setText(Html.fromHtml(text));
            todayNoCourseTv.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            IndicatorConfig.Margins margins;
            // With one class the indicator gets no bottom margin. With two or more it gets a
            // bottom margin of 15.
            if (classBeans.size() == 1) {
                margins = new IndicatorConfig.Margins(0, 0, 0, 0);
            } else {
                margins = new IndicatorConfig.Margins(0, 0, 0, 15);
            }
            // A new adapter is built on every call and replaces the banner's previous contents and
            // listener.
            TodayClassBannerAdapter bannerAdapter = new TodayClassBannerAdapter(getContext(), classBeans);
            bannerAdapter.setOnBannerListener(new IOnBannerListener<ClassListBean.ClassBean>() {
                @Override
                public void OnBannerClick(ClassListBean.ClassBean t, int itemId, int classType) {
                    // The assistant's user id is passed as 0 when the class has no assistant info.
                    JumpUtil.jump2LessonDetail(getActivity(),t.getId(), t.getAssistantInfo() == null ? 0 : t.getAssistantInfo().getUserId(), t.getCourseType());
                }

                @Override
                public void OnBannerClick(ClassListBean.ClassBean data, int position) {

                }
            });
            banner.setAdapter(bannerAdapter)
                    .addBannerLifecycleObserver(this)
                    .setIndicator(new CircleIndicator(getContext()))
                    .setIndicatorGravity(IndicatorConfig.Direction.CENTER)
                    .setIndicatorMargins(margins);

        } else {
            todayNoCourseTv.setVisibility(View.VISIBLE);
            // A null bean, which comes from a failed request, or an empty next time shows only the
            // no-course line. Otherwise a second line adds the next-course label followed by the
            // time.
            if (classListBean == null || TextUtils.isEmpty(classListBean.getNextClassTime())) {
                todayNoCourseTv.setText(String.format("%s", getString(R.string.mycourse_today_no_course)));
            } else {
                todayNoCourseTv.setText(String.format("%s\n%s%s", getString(R.string.mycourse_today_no_course), getString(R.string.mycourse_today_next_course), classListBean.getNextClassTime()));
            }
            banner.setVisibility(View.GONE);
            // The count line is rebuilt from a format resource with 0, replacing any earlier HTML
            // count.
            todayCourseTv.setText(String.format(getString(R.string.mycourse_today_course_count), 0));
        }
    }

    private void courseResult(boolean hasData,List<SelectedCourseBean> selectedCourseBeans) {
        if (hasData) {
            allCourseRv.setVisibility(View.VISIBLE);
            noCourseTipTv.setVisibility(View.GONE);
            selectedCourseAdapter.refresh(selectedCourseBeans);
        } else {
            // The adapter keeps its previous items; they are only hidden until the next non-empty
            // result.
            allCourseRv.setVisibility(View.GONE);
            noCourseTipTv.setVisibility(View.VISIBLE);
        }
    }

    private void jump2AllClass() {
        ScheduleClassActivity.startActivity(getContext(),currentDay);
    }

    private void jump2CourseDetail(SelectedCourseBean selectedCourseBean){
        SelectedCourseDetailActivity.startActivity(getContext(),selectedCourseBean.getId());
    }

    /**
     * Runs on the main thread. A "loadPage" event reloads only the classes for currentDay, without
     * the loading dialog and without re-fetching markers or selected courses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handData(BaseEvent event) {
        if ("loadPage".equals(event.getFlag())) {
            getClassByDate(false,false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
