package com.renvelio.mfb.course.net.http.service;

import com.renvelio.mfb.course.bean.AddressListBean;
import com.renvelio.mfb.course.bean.ClassListBean;
import com.renvelio.mfb.course.bean.HomeworkAnalysisBean;
import com.renvelio.mfb.course.bean.HomeworkBean;
import com.renvelio.mfb.course.bean.HomeworkListBean;
import com.renvelio.mfb.course.bean.LessonDetailBean;
import com.renvelio.mfb.course.bean.LiveChatMsgBean;
import com.renvelio.mfb.course.bean.LiveInfoBean;
import com.renvelio.mfb.course.bean.LoginInfoBean;
import com.renvelio.mfb.course.bean.SelectedCourseBean;
import com.renvelio.mfb.course.bean.SelectedCourseDetailBean;
import com.renvelio.mfb.course.bean.UserInfoBean;
import com.renvelio.mfb.course.bean.VerifyBean;
import com.renvelio.mfb.course.bean.VersionInfoBean;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.bean.WrongHomeworkCourseBean;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 接口定义
 */
public interface IApiService {
    /**
     * 验证码发送
     */
    @POST("/api/v1/auth/sms")
    @FormUrlEncoded
    Call<BaseResponse> sendSms(@FieldMap Map<String, String> maps);

    /**
     * 验证码校验
     */
    @POST("/api/v1/auth/sms/check")
    @FormUrlEncoded
    Call<BaseResponse<VerifyBean>> checkVerify(@FieldMap Map<String, String> maps);

    /**
     * 登录
     */
    @POST("/api/v1/auth/login")
    @FormUrlEncoded
    Call<BaseResponse<LoginInfoBean>> login(@FieldMap Map<String, String> maps);

    /**
     * 用户信息接口
     */
    @GET("/api/v1/user/base")
    Call<BaseResponse<UserInfoBean>> getUserInfo();

    /**
     * 账号密码登录
     */
    @POST("/api/v1/auth/password")
    @FormUrlEncoded
    Call<BaseResponse<LoginInfoBean>> pwdLogin(@FieldMap Map<String, String> maps);

    /**
     * 获取已报名课程
     */
    @GET("/api/v1/my/course")
    Call<BaseResponse<List<SelectedCourseBean>>> getSelectedCourse();

    /**
     * 获取我的课程详情
     */
    @GET("/api/v2/my/course/{id}")
    Call<BaseResponse<SelectedCourseDetailBean>> getSelectedCourseDetailById(@Path("id") int id);


    /**
     * 获取课程详情
     */
    @GET("/api/v2/my/lesson/{id}")
    Call<BaseResponse<LessonDetailBean>> getLessonDetail(@Path("id") int lesson_id,
                                                         @QueryMap Map<String, String> maps);

    /**
     * 直播房间信息
     */
    @GET("/api/v1/room/{id}")
    Call<BaseResponse<LiveInfoBean>> getLiveRoomInfo(@Path("id") int lesson_id, @QueryMap Map<String, String> maps);

    /**
     * 直播房间消息
     */
    @GET("/api/v1/lesson/{id}/msg")
    Call<BaseResponse<List<LiveChatMsgBean>>> getLiveRoomMsg(@Path("id") int lesson_id,
                                                             @QueryMap Map<String, String> maps);

    /**
     * 发送直播间消息
     */
    @POST("/api/v1/lesson/{id}/msg")
    @FormUrlEncoded
    Call<BaseResponse<Object>> sendLiveRoomMsg(@Path("id") int lesson_id,
                                               @FieldMap Map<String, String> maps);

    /**
     * 课程作业列表
     */
    @GET("/api/v1/homework/list/{id}")
    Call<BaseResponse<List<HomeworkListBean>>> getHomeworkList(@Path("id") int lesson_id);

    /**
     * 未提交作业列表
     */
    @GET("/api/v1/homework/nosubmit/{id}")
    Call<BaseResponse<List<HomeworkBean>>> getHomework(@Path("id") int lesson_id);

    /**
     * 作业记录分析列表
     */
    @GET("/api/v1/homework/submited/{id}")
    Call<BaseResponse<List<HomeworkAnalysisBean>>> getHomeworkRecord(@Path("id") int lesson_id);

    /**
     * 上传图片
     */
    @Multipart
    @POST("/api/v1/homework/upload")
    Call<BaseResponse<String>> uploadImg(@Part MultipartBody.Part file);

    /**
     * 提交作业
     */
    @POST("/api/v1/homework/save/{id}")
    @FormUrlEncoded
    Call<BaseResponse<Integer>> submitHomework(@Path("id") int lesson_id, @FieldMap Map<String, String> maps);

    /**
     * 错题课程列表
     */
    @GET("/api/v1/wrong/course-list")
    Call<BaseResponse<List<WrongHomeworkCourseBean>>> getWrongCourse();


    /**
     * 错题列表
     */
    @GET("/api/v1/wrong/list/{id}")
    Call<BaseResponse<List<WrongHomeworkBean>>> getWrongListByCourseId(@Path("id") int course_id);

    /**
     * 删除错题
     */
    @POST("/api/v1/wrong/move")
    @FormUrlEncoded
    Call<BaseResponse<Boolean>> delteWrongHomework(@FieldMap Map<String, String> maps);

    /**
     * 修改资料
     */
    @POST("/api/v1/user")
    @FormUrlEncoded
    Call<BaseResponse<Object>> editUserInfo(@FieldMap Map<String, String> maps);

    /**
     * 获取版本信息
     */
    @GET("/api/v1/version")
    Call<BaseResponse<VersionInfoBean>> checkVersion(@QueryMap Map<String, String> maps);

    /**
     * 检查课程直播学习状态
     */
    @GET("/api/v1/check/lesson/{id}")
    Call<BaseResponse> getLessonStatus(@Path("id") int lesson_id);

    /**
     * 查看日期课程列表
     */
    @GET("/api/v2/date/course")
    Call<BaseResponse<ClassListBean>> getClassByDate(@QueryMap Map<String, String> maps);

    /**
     * 更改手机号码
     */
    @POST("/api/v1/user/mobile")
    @FormUrlEncoded
    Call<BaseResponse> changePhone(@FieldMap Map<String, String> maps);

    /**
     * 更改修改密码
     */
    @POST("/api/v1/auth/update/password")
    @FormUrlEncoded
    Call<BaseResponse> changePwd(@FieldMap Map<String, String> maps);

    /**
     * 我的日程
     */
    @GET("/api/v1/my/coursedate")
    Call<BaseResponse<String[]>> getCourseDate(@QueryMap Map<String, String> maps);

    /**
     * 获取收货地址列表
     */
    @GET("/api/v1/user/address")
    Call<BaseResponse<AddressListBean>> getAddress();

    /**
     * 修改收货地址
     */
    @POST("/api/v1/user/address")
    @FormUrlEncoded
    Call<BaseResponse> editAddress(@FieldMap Map<String, String> maps);

    /**
     * 发送直播间回放时间
     */
    @POST("/api/v1/finish/lesson/{id}/learn")
    @FormUrlEncoded
    Call<BaseResponse> sendLookBackTime(@Path("id") int courseId,
                                                    @FieldMap Map<String, String> maps);

    /**
     * 获取进入直播间token
     */
    @GET("/api/v1/room/{id}/token")
    Call<BaseResponse<String>> getLiveRoomToken(@Path("id") int courseId,
                                                @QueryMap Map<String, String> maps);
}
