package com.renvelio.mfb.course.model;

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
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.RequestParamUtil;
import com.renvelio.mfb.course.net.http.callback.CallBackFactory;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.service.IApiService;
import com.renvelio.mfb.course.utils.AppUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Single-element enum acting as the one shared API facade. The IApiService proxy is built once,
 * when INSTANCE is first touched.
 */
public enum Model {
  INSTANCE;
  private IApiService service;

  /**
   * Calling getRetrofit here builds the shared Retrofit on first use. The base URL and TLS setup
   * are fixed from then on for every call below.
   */
  Model() {
    service = Request.getRequest().getRetrofit().create(IApiService.class);
  }

  /**
   * 获取学生信息信息
   *
   * @param back 回调
   */
  public void getUserInfo(ICallBack<BaseResponse<UserInfoBean>> back) {
    // Every method hands its callback to CallBackFactory and enqueues, so the request runs
    // asynchronously and never blocks the caller.
    service.getUserInfo().enqueue(CallBackFactory.getInstance().callback(back));
  }

  /**
   * 登录
   *
   * @param phone   手机号
   * @param code    验证码
   * @param iCallBack 回调
   */
  public void login(String phone, String code, ICallBack<BaseResponse<LoginInfoBean>> iCallBack) {
    service.login(RequestParamUtil.createLocalParams(
            "phone", phone,
            "code", code))
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 登录发送短信
   *
   * @param phone     手机号
   * @param voice     语音验证码参数
   * @param type      验证码类型
   * @param iCallBack 回调
   */
  public void loginNoteVerify(String phone, String voice, int type, ICallBack<BaseResponse> iCallBack) {
    // Fields go out as strings, so the int type becomes text, e.g. 3 becomes "3". client is always
    // sent as "1".
    service.sendSms(RequestParamUtil.createLocalParams(
        "phone", phone,
        "client", "1",
        "voice", voice,
        "type",type+""))
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 检查更新
   *
   * @param iCallBack 回调
   */
  public void checkUpgrade(ICallBack<BaseResponse<VersionInfoBean>> iCallBack) {
    // Sends the installed APK version name together with a fixed type of "2".
    service.checkVersion(RequestParamUtil.createLocalParams(
            "version", AppUtils.getApkVersionName(),
            "type", "2"))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取某段时间有课程的日期
   *
   * @param s_date    开始时间
   * @param e_date    结束时间
   * @param iCallBack 回调
   */
  public void getCourseDate(String s_date, String e_date, ICallBack<BaseResponse<String[]>> iCallBack) {
    service.getCourseDate(RequestParamUtil.createLocalParams("s_date", s_date,
            "e_date", e_date))
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 获取某一天课程
   *
   * @param date      日期
   * @param iCallBack 回调
   */
  public void getClassByDate(String date, ICallBack<BaseResponse<ClassListBean>> iCallBack) {
    service.getClassByDate(RequestParamUtil.createLocalParams(
        "date", date))
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取已选课程
   *
   * @param iCallBack 回调
   */
  public void getSelectedCourse(ICallBack<BaseResponse<List<SelectedCourseBean>>> iCallBack) {
    service.getSelectedCourse()
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

   /**
   * 获取单个课程详情
   *
   * @param id     课程id
   * @param iCallBack 回调
   */
  public void getSelectedCourseDetailById(int id, ICallBack<BaseResponse<SelectedCourseDetailBean>> iCallBack) {
    service.getSelectedCourseDetailById(id)
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取直播密匙
   *
   * @param room_type 房间类型
   * @param vid       课程id
   * @param iCallBack 回调
   */
  public void getLiveRoomToken(int room_type, int vid, ICallBack<BaseResponse<String>> iCallBack) {
    // vid goes into the service call itself, while room_type travels as a string parameter.
    service.getLiveRoomToken(vid,RequestParamUtil.createLocalParams("room_type", room_type + ""))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 获取直播信息
   *
   * @param room_type 房间类型
   * @param vid       课程id
   * @param iCallBack 回调
   */
  public void getLiveRoomInfo(int room_type, int vid, ICallBack<BaseResponse<LiveInfoBean>> iCallBack) {
    service.getLiveRoomInfo(vid,RequestParamUtil.createLocalParams("room_type", room_type + ""))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 修改信息
   *
   * @param params    参数
   * @param iCallBack 回调
   */
  public void editUserInfo(Map<String, String> params, ICallBack<BaseResponse<Object>> iCallBack) {
    service.editUserInfo(params)
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 发送直播间聊天消息
   *
   * @param room_type 房间类型
   * @param vid       课程id
   * @param msg       消息
   * @param iCallBack 回调
   */
  public void sendLiveChatMsg(int room_type, int vid, String msg, ICallBack<BaseResponse<Object>> iCallBack) {
    service.sendLiveRoomMsg(vid,RequestParamUtil.createLocalParams(
            "room_type", room_type + "",
            "msg", msg))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取聊天数据
   *
   * @param room_type 房间类型
   * @param vid       课程id
   * @param last_id   上次获取的聊天消息id
   * @param iCallBack 回调
   */
  public void getLiveChatMsg(int room_type, int vid, int last_id, ICallBack<BaseResponse<List<LiveChatMsgBean>>> iCallBack) {
    // A last_id of 0 is sent as an empty value rather than "0"; any other id is sent as its
    // digits, e.g. 57 becomes "57".
    String last_ids = last_id == 0 ? "" : last_id + "";
    service.getLiveRoomMsg(vid,RequestParamUtil.createLocalParams(
            "room_type", room_type + "",
            "last_id", last_ids))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取直播课状态
   *
   * @param sectionId 课时id
   * @param iCallBack 回调
   */
  public void getLessonStatus(int sectionId, ICallBack<BaseResponse> iCallBack) {
    service.getLessonStatus(sectionId)
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取课时作业列表
   *
   * @param sectionId 课时id
   * @param iCallBack 回调
   */
  public void getHomeworkList(int sectionId, ICallBack<BaseResponse<List<HomeworkListBean>>> iCallBack) {
    service.getHomeworkList(sectionId)
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取课时作业
   *
   * @param sectionId 课时id
   * @param iCallBack 回调
   */
  public void getHomework(int sectionId, ICallBack<BaseResponse<List<HomeworkBean>>> iCallBack) {
    service.getHomework(sectionId)
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 上传图片
   *
   * @param file      path
   * @param iCallBack 回调
   */
  public void uploadImg(File file, ICallBack<BaseResponse<String>> iCallBack) {

    // The file is wrapped as the body of a single multipart part.
    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
    // The server receives it under the field name "uploadfile", with the local file name as the
    // filename.
    MultipartBody.Part body = MultipartBody.Part.createFormData("uploadfile", file.getName(), requestFile);
    service.uploadImg(body)
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 提交作业
   *
   * @param homeworkId 作业id
   * @param lessonId  课程id
   * @param data      提交数据
   * @param iCallBack 回调
   */
  public void submitHomework(int homeworkId, int lessonId, String data, ICallBack<BaseResponse<Integer>> iCallBack) {
    // homeworkId goes into the service call itself, while lessonid and the raw data string are
    // form parameters.
    service.submitHomework(homeworkId,RequestParamUtil.createLocalParams(
            "lessonid", lessonId + "",
            "data", data))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 获取作业回顾
   *
   * @param lessonId  课程id
   * @param iCallBack 回调
   */
  public void getHomeworkRecord(int lessonId, ICallBack<BaseResponse<List<HomeworkAnalysisBean>>> iCallBack) {
    service.getHomeworkRecord(lessonId)
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 获取课堂回顾
   *
   * @param sectionId   课时id
   * @param assistantId 助教id
   * @param iCallBack   回调
   */
  public void getLessonDetail(int sectionId, int assistantId, ICallBack<BaseResponse<LessonDetailBean>> iCallBack) {
    // The assistant id is sent as text even when it is 0.
    service.getLessonDetail(sectionId,RequestParamUtil.createLocalParams("assistant_id", assistantId + ""))
        .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 提交回顾时长
   *
   * @param lessonId  课程id
   * @param duration  时长
   * @param iCallBack 回调
   */
  public void sendLookBackTime(int lessonId, String duration, ICallBack<BaseResponse> iCallBack) {
    // duration is passed through unchanged as the "time" parameter.
    service.sendLookBackTime(lessonId,RequestParamUtil.createLocalParams("time", duration))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 修改手机号
   *
   * @param code      原手机号验证码
   * @param mobile    新手机号
   * @param smscode   新手机验证码
   * @param iCallBack 回调
   */
  public void changePhone(String code, String mobile, String smscode, ICallBack<BaseResponse> iCallBack) {
    // The old number's code goes out as "code", and the new number and its code as "new_mobile"
    // and "new_code".
    service.changePhone(RequestParamUtil.createLocalParams(
            "code", code,
            "new_mobile", mobile,
            "new_code", smscode))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 修改密码
   *
   * @param code      验证码
   * @param mobile    手机号
   * @param password  新密码
   * @param iCallBack 回调
   */
  public void changePwd(String code, String mobile, String password, ICallBack<BaseResponse> iCallBack) {
    service.changePwd(RequestParamUtil.createLocalParams(
            "code", code,
            "mobile", mobile,
            "password", password))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 密码登录
   *
   * @param account   手机号
   * @param password  密码
   * @param iCallBack 回调
   */
  public void pwdLogin(String account, String password, ICallBack<BaseResponse<LoginInfoBean>> iCallBack) {
    service.pwdLogin(RequestParamUtil.createLocalParams(
            "account", account,
            "password", password))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 验证手机号
   *
   * @param mobile    手机号
   * @param code      验证码
   * @param type      类型
   * @param iCallBack 回调
   */
  public void checkVerify(String mobile, String code, int type, ICallBack<BaseResponse<VerifyBean>> iCallBack) {
    service.checkVerify(RequestParamUtil.createLocalParams(
            "phone", mobile,
            "code", code,
            "type", type + ""))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));

  }

  /**
   * 获取地址
   *
   * @param iCallBack 回调
   */
  public void getAddress(ICallBack<BaseResponse<AddressListBean>> iCallBack) {
    service.getAddress()
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 修改地址
   *
   * @param iCallBack 回调
   */
  public void editAddress(AddressListBean bean, ICallBack<BaseResponse> iCallBack) {
    // The address id is turned into text, e.g. 12 becomes "12". The other bean fields are copied
    // as they are.
    Map<String,String> map = RequestParamUtil.createLocalParams(
            "addr_id", bean.getId()+"",
            "name", bean.getName(),
            "mobile", bean.getMobile(),
            "province", bean.getProvince(),
            "city", bean.getCity(),
            "area", bean.getArea(),
            "addr", bean.getAddr());
    service.editAddress(map)
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 获取错题课程
   *
   * @param iCallBack 回调
   */
  public void getWrongCourse(ICallBack<BaseResponse<List<WrongHomeworkCourseBean>>> iCallBack) {
    service.getWrongCourse()
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 获取错题课程的错题列表
   *
   * @param courseId 课程id
   * @param iCallBack 回调
   */
  public void getWrongCourseById(int courseId, ICallBack<BaseResponse<List<WrongHomeworkBean>>> iCallBack) {
    service.getWrongListByCourseId(courseId)
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

  /**
   * 删除错题本字段
   *
   * @param questionIds 错题id  12,13,20 用逗号分割
   * @param iCallBack 回调
   */
  public void delteWrongHomework(String questionIds, ICallBack<BaseResponse<Boolean>> iCallBack) {
    // The ids go as one comma-separated string and are not split here.
    service.delteWrongHomework(RequestParamUtil.createLocalParams("question_ids",questionIds))
            .enqueue(CallBackFactory.getInstance().callback(iCallBack));
  }

}
