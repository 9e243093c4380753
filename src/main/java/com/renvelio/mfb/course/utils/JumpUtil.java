/*
 * Static helpers that open the app's screens. They cover a server-checked entry into a live or
 * replay class, direct launches of lesson, homework and web pages, and a logout that closes every
 * tracked activity and opens password login. They also handle an external link kept in the public
 * thirdPatryUri field. That link is handled in two steps: the Uri is stored in the field first,
 * and a later call to thirdPatryOpen reads its host and query, launches the matching screen from
 * the top activity, and clears the field for each host it recognises.
 */
package com.renvelio.mfb.course.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.activity.ClassLiveActivity;
import com.renvelio.mfb.course.ui.activity.ClassPlayActivity;
import com.renvelio.mfb.course.ui.activity.LessonDetailActivity;
import com.renvelio.mfb.course.ui.activity.MainActivity;
import com.renvelio.mfb.course.ui.activity.SelectedCourseDetailActivity;
import com.renvelio.mfb.course.ui.activity.WebViewActivity;
import com.renvelio.mfb.course.ui.activity.account.PassworkLoginActivity;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkListActivity;

/**
 * Static navigation helpers. The only state is thirdPatryUri, which holds a pending external link
 * until thirdPatryOpen() consumes it.
 */
public class JumpUtil {

    /**
     * 跳转判断
     *
     * @param context
     * @param classStatus
     * @param lessonId
     * @param id
     * @param type
     * @param lessonType
     */
    public static void jumpJudge(Activity context, int classStatus, int lessonId, int id, int type, int lessonType) {
        // 2进直播 3进回放 
        if (classStatus == 1) return;
        // Status 2, 3, 4 or 5 first asks the server for this lesson's status. Only the response
        // code is checked, and the launch happens inside the callback, so nothing opens until the
        // request returns.
        Request.getRequestModel().getLessonStatus(lessonId, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getCode() == ResponseCode.SUCCESS) {
                    // With a success code, statuses 2, 4 and 5 open the live room and 3 opens the
                    // replay; any other status opens nothing.
                    switch (classStatus) {
                        case 2:
                        case 4:
                        case 5:
                            ClassLiveActivity.startActivity(context, id, type, lessonType);
                            break;
                        case 3:
                            ClassPlayActivity.startActivity(context, id, type);
                            break;
                    }
                } else {
                    // Both error messages are resolved through BaseApplication.getTopActivity(),
                    // not through the context passed in.
                    ToastHelp.showShort(BaseApplication.getTopActivity().getString(R.string.lesson_status_error));
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastHelp.showShort(BaseApplication.getTopActivity().getString(R.string.base_net_error));
            }
        });


    }

    public static void jump2LessonDetail(Context context, int lessonId, int id, int type) {
        LessonDetailActivity.startActivity(context, lessonId, id, type);
    }

    public static void jump2HomeworkList(Activity context, int lessonId, String game, int homeworkHelp) {
        HomeworkListActivity.startActivity(context, lessonId, game, homeworkHelp);
    }

    public static void jumpWebView(Context context, String key, String value) {
        WebViewActivity.startActivity(context, key, value);
    }

    /**
     * 跳转登录页
     *
     * @param activity
     */
    public static void toLogin(BaseActivity activity, boolean showOverdueTip) {
        // The expiry toast is optional; the rest of the logout runs either way.
        if (showOverdueTip)
            ToastHelp.showShort(activity.getString(R.string.base_login_overdue));
        //跳转登录，关闭其他界面
        if (BaseApplication.activityList != null) {
            // Every tracked activity except the caller is finished. The caller stays alive until
            // the login screen has been started from it, and only then finishes itself.
            for (int i = 0; i < BaseApplication.activityList.size(); i++) {
                if (BaseApplication.activityList.get(i) != activity) {
                    BaseApplication.activityList.get(i).finish();
                }
            }
        }
        // The cached user is cleared before the login screen starts, so it opens with no signed-in
        // user.
        UserCache.getInstance().clearUser();
        PassworkLoginActivity.startActivity(activity);
        activity.finish();
    }

    //第三方打开app
    public static Uri thirdPatryUri;

    public static void thirdPatryOpen() {
        // With no pending link there is nothing to do, so the method can be called any number of
        // times.
        if (thirdPatryUri == null)
            return;

        String host = thirdPatryUri.getHost();
        // Hosts are matched exactly and case-sensitively. Any other host leaves thirdPatryUri as
        // it is, so the next call sees the same link again.
        if ("courselist".equals(host)) {
            // 切换到课程列表
            if (BaseApplication.getTopActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) BaseApplication.getTopActivity();
                mainActivity.showCourse();
            }
            // The link is cleared even when the top activity is not MainActivity, in which case it
            // is dropped without switching to the course list.
            thirdPatryUri = null;

        } else if ("coursedetail".equals(host)) {
            // 跳转课程详情
            String id = thirdPatryUri.getQueryParameter("id");
            // A missing, empty or non-numeric id discards the link and opens nothing.
            if (TextUtils.isEmpty(id)) {
                thirdPatryUri = null;
                return;
            }
            int classId;
            try {
                classId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                thirdPatryUri = null;
                return;
            }
            // Example: a link with host coursedetail and id=57 opens SelectedCourseDetailActivity
            // for class 57 from whatever activity is on top.
            SelectedCourseDetailActivity.startActivity(BaseApplication.getTopActivity(), classId);
            thirdPatryUri = null;

        } else if ("liveroom".equals(host)) {
            // 跳转直播间

            String idStr = thirdPatryUri.getQueryParameter("id");
            String typeStr = thirdPatryUri.getQueryParameter("type");
            String lessonTypeStr = thirdPatryUri.getQueryParameter("lessonType");
            // All three query values are required. If any is missing, empty or non-numeric, the
            // whole link is discarded.
            if (TextUtils.isEmpty(idStr) || TextUtils.isEmpty(typeStr) || TextUtils.isEmpty(lessonTypeStr)) {
                thirdPatryUri = null;
                return;
            }
            int id, type, lessonType;
            try {
                id = Integer.parseInt(idStr);
                type = Integer.parseInt(typeStr);
                lessonType = Integer.parseInt(lessonTypeStr);
            } catch (NumberFormatException e) {
                thirdPatryUri = null;
                return;
            }

            // Example: host liveroom with id=12, type=1 and lessonType=2 opens ClassLiveActivity
            // with 12, 1 and 2, skipping the server status check that jumpJudge makes.
            ClassLiveActivity.startActivity(BaseApplication.getTopActivity(), id, type, lessonType);
            thirdPatryUri = null;

        }
    }

}
