/*
 * Runs a paged homework quiz. loadData fetches the questions for the homework id that
 * startActivity passes in, fills the pager adapter and reopens the page of the saved answer found
 * by getLocalLastEditData. Answers are kept as local HomeworkDao rows keyed by user, lesson,
 * homework and question. currentEntity holds the row for the page on screen:
 * getCurrentQuestionLocalData reloads it on each page change, and saveData writes it back before
 * the page moves or the screen closes. Submitting stores the current page, reads all saved rows,
 * posts them only when their count reaches totalPage, and deletes the rows once the server
 * accepts. A photo answer goes through the permission check, the camera or album result,
 * compression and upload, and is then shown on the current page.
 */
package com.renvelio.mfb.course.ui.activity.homework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.HomeworkPagerAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.HomeworkAnswerBean;
import com.renvelio.mfb.course.bean.HomeworkAnswerLocalBean;
import com.renvelio.mfb.course.bean.HomeworkBean;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.db.dao.HomeworkDao;
import com.renvelio.mfb.course.db.entity.HomeworkEntity;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.HLog;
import com.renvelio.mfb.course.utils.MediaJumpUtils;
import com.renvelio.mfb.course.utils.PermissionUtil;
import com.renvelio.mfb.course.widget.NoScrollViewPager;
import com.renvelio.mfb.course.widget.dialog.BaseDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class HomeworkActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "HomeworkActivity";
    private TextView currentTv;
    private TextView totalTv;
    private NoScrollViewPager viewPager;
    private TextView lastTv;
    private TextView nextTv;
    private TextView submitTv;
    private HomeworkPagerAdapter pagerAdapter;
    /**
     * Index of the page on screen, kept in step by onPageSelected. It is the tag used to find the
     * page view and the index passed to getCurrentData.
     */
    private int currentPage = 0;
    /**
     * Number of questions returned by the server; it drives the Next/Submit swap, and submit(List)
     * needs at least this many saved rows.
     */
    private int totalPage = 0;
    private int currentHomeworkId;
    private int currentLessonId;
    /**
     * Local answer row for the question at currentPage; when nothing is saved yet it is a new
     * empty entity that saveData fills in.
     */
    private HomeworkEntity currentEntity;
    private boolean isComplet = false;
    /**
     * File name, the current milliseconds plus .jpg, chosen just before the photo dialog opens;
     * onActivityResult joins it to FileUtil.PICS_PATH for result code 1.
     */
    private String imgPath;
    /**
     * Asked for together before a photo is taken or chosen; request code 100 ties the result back
     * to the photo flow.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * The extras "id" and "lessonId" are read back in initData, where a missing one becomes -1.
     */
    public static void startActivity(Context c, int homeworkId,int lessonId) {
        Intent intent = new Intent(c, HomeworkActivity.class);
        intent.putExtra("id", homeworkId);
        intent.putExtra("lessonId", lessonId);
        c.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework;
    }

    @Override
    protected void onCreate() {
        initView();
        initData();
    }

    private void initView() {
        // The close icon goes through the same confirm dialog as the back key, so the answer on
        // screen can be saved before leaving.
        findViewById(R.id.iv_homework_activity_close).setOnClickListener(v -> showIncompletDialog());
        currentTv = findViewById(R.id.tv_homework_activity_current);
        totalTv = findViewById(R.id.tv_homework_activity_total);
        viewPager = findViewById(R.id.svp_homework_activity);
        lastTv = findViewById(R.id.tv_homework_activity_last);
        nextTv = findViewById(R.id.tv_homework_activity_next);
        submitTv = findViewById(R.id.tv_homework_activity_submit);
        nextTv.setOnClickListener(this);
        lastTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        // The first page has no previous page; onPageSelected enables the button once position is
        // above 0.
        lastTv.setEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The label follows the page being dragged and is 1-based, so position 0 reads as
                // page 1.
                currentTv.setText(String.format(getString(R.string.homework_current_page),position+1));
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Replaces currentEntity with the stored row for the new page before the user
                // edits it; the old page must already be saved by then.
                getCurrentQuestionLocalData();
                if(position > 0){
                    lastTv.setEnabled(true);
                }else{
                    lastTv.setEnabled(false);
                }
                // The last page swaps Next for Submit: with totalPage 5, positions 0 to 3 show
                // Next and position 4 shows Submit.
                if(position < totalPage-1 ){
                    nextTv.setVisibility(View.VISIBLE);
                    submitTv.setVisibility(View.GONE);
                }else{
                    nextTv.setVisibility(View.GONE);
                    submitTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new HomeworkPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Tapping the image button in a page starts the permission check with request code 100,
        // which leads to the photo dialog.
        pagerAdapter.setOnClickImgBtnClickListener(() -> checkPermission(permissions,100));
    }

    /**
     * @Description 初始化本地数据,本地是否还么有保存，如果保存，则直接加载保存数据
     */
    private void initData() {
        if(getIntent() != null){
            // Both ids fall back to -1 when the extra is missing.
            currentHomeworkId = getIntent().getIntExtra("id",-1);
            currentLessonId = getIntent().getIntExtra("lessonId",-1);
        }
        loadData(currentHomeworkId);
    }

    /**
    * @Description 加载题目数据
    * @param homeworkId
    */
    private void loadData(int homeworkId) {
        // The loading stays up until getLocalLastEditData or one of the error branches below
        // dismisses it.
        showLoading(false);
        Request.getRequestModel().getHomework(homeworkId, new ICallBack<BaseResponse<List<HomeworkBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<HomeworkBean>> baseResponse) {
                if (baseResponse.getCode() == ResponseCode.SUCCESS && baseResponse.getData() != null) {
                    totalPage = baseResponse.getData().size();
                    totalTv.setText(String.format(getString(R.string.homework_total_page),totalPage));
                    // With no questions the loading is dismissed, the pager is left empty and both
                    // navigation buttons are disabled.
                    if (totalPage == 0) {
                        dismissLoading();
                        nextTv.setEnabled(false);
                        lastTv.setEnabled(false);
                        return;
                    }
                    pagerAdapter.refresh(baseResponse.getData());
                    // Jumps to the page whose question matches the saved row and shows its answer;
                    // this call also dismisses the loading.
                    getLocalLastEditData(baseResponse.getData());
                    // With a single question there is no other page, so Previous is hidden and
                    // Submit is shown at once.
                    if (totalPage == 1) {
                        nextTv.setEnabled(false);
                        lastTv.setVisibility(View.GONE);
                        submitTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    dismissLoading();
                    ToastHelp.showShort(R.string.base_net_error);
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
            }
        });
    }

    @Override
    protected void destroy() {
        // Posts an event flagged loadPage_homework as the screen goes away, for subscribers that
        // match on that flag.
        BaseEvent event = new BaseEvent();
        event.setFlag("loadPage_homework");
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_homework_activity_last) {
            // Saves before moving because the page change replaces currentEntity with the row for
            // the next question.
            saveData();
            viewPager.setCurrentItem(currentPage - 1,true);
        } else if (id == R.id.tv_homework_activity_next) {
            saveData();
            viewPager.setCurrentItem(currentPage + 1,true);
        } else if (id == R.id.tv_homework_activity_submit) {
            submit();
        }
    }

    /**
    * @Description 保存当前页面的数据
    */
    private void saveData() {
        // Writes the page at currentPage into currentEntity, which getCurrentQuestionLocalData
        // loaded for that page. Each save restamps user, lesson, homework and question, so the row
        // can be found again by those keys. Without a loaded question there is nothing to save.
        HomeworkBean currentData = pagerAdapter.getCurrentData(currentPage);
        if (currentData == null) {
            return;
        }
        int questionType = currentData.getType();
        // Reads the answer from the page view found by its tag, the page index; a null result
        // means the page holds no answer.
        HomeworkAnswerLocalBean answerBean = pagerAdapter.getAnswer(viewPager.findViewWithTag(currentPage),currentPage);
        //保存时，所有的数据都是空，那么删除本地记录并直接返回
        if(answerBean == null){
            HomeworkDao.deleteById(currentEntity.getId());
            return;
        }
        currentEntity.setLastSaveTime(System.currentTimeMillis());
        currentEntity.setLessonId(currentLessonId);
        currentEntity.setUserId(UserCache.getInstance().getUserId());
        currentEntity.setHomeworkId(currentHomeworkId);
        currentEntity.setQuestionType(questionType);
        currentEntity.setQuestionId(currentData.getId());
        // The answer is stored as JSON text, parsed back by initPageAnswer for display and by
        // submit(List) for posting.
        currentEntity.setAnswer(JSON.toJSONString(answerBean));
        HomeworkDao.saveHomework(currentEntity);
    }

    /**
    * @Description 提交作业
    */
    private void submit(){
        // The loading is later dismissed by submit(List), its request callbacks, delete or the
        // error handler below.
        showLoading(false);
      // saveData runs first inside the stream, so the page on screen is stored before queryAll
      // reads every saved row. The rows are then handed to submit(List) on the main thread. An
      // error on the way ends the loading with the failure toast.
      Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
          saveData();
          emitter.onNext(true);
      }).map(aBoolean -> HomeworkDao.queryAll(UserCache.getInstance().getUserId(), currentLessonId, currentHomeworkId))
              .subscribeOn(Schedulers.io())
              .unsubscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::submit, throwable -> {
                  dismissLoading();
                  ToastHelp.showShort(R.string.homework_submit_fail);
              });
    }

    /**
    * @Description 只有在作业作答完成的情况下，我们才可以把数作业提交到服务器上面
     * @param answerList
    */
    private void submit(List<HomeworkEntity> answerList) {
        // Completeness is judged by row count alone: with 4 questions, 3 saved rows show the
        // not-complete tip and nothing is sent.
        if(answerList != null && answerList.size() >= totalPage){
            List<HomeworkAnswerBean> postData = new ArrayList<>();
            for (HomeworkEntity entity : answerList){
                HomeworkAnswerBean answerBean = new HomeworkAnswerBean();
                // The question id is sent as a string.
                answerBean.setQuestion_id(""+entity.getQuestionId());
                List<String> imgList = new ArrayList<>();
                // Each stored JSON answer becomes its text plus a list of image paths; only the
                // remote paths from uploads are posted, the local paths are dropped.
                HomeworkAnswerLocalBean localBean = JSON.parseObject(entity.getAnswer(), HomeworkAnswerLocalBean.class);
                if(localBean != null){
                    answerBean.setAnswer(localBean.getAnswer());
                    List<MediaInfoBean> list = localBean.getAnswerImg();
                    if(list != null){
                        for (int i = 0;i<list.size();i++){
                            imgList.add(list.get(i).getRemotePath());
                        }
                    }
                }
                answerBean.setAnswer_img(imgList);
                postData.add(answerBean);
            }
            // The whole list goes out as one JSON string together with the homework and lesson
            // ids.
            Request.getRequestModel().submitHomework(currentHomeworkId,currentLessonId, JSON.toJSONString(postData), new ICallBack<BaseResponse<Integer>>() {
                @Override
                public void onSuccess(BaseResponse<Integer> response) {
                    if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                        //上传成功之后，我们就可以把此次保存的数据清空了
                        if (response.getData() == 1) {
                            // delete dismisses the loading and finishes the screen only after the
                            // rows are gone, so it is not dismissed here.
                            delete();
                            ToastHelp.showShort(R.string.homework_submit_success);
                        } else {
                            dismissLoading();
                            ToastHelp.showShort(R.string.homework_submit_fail);
                        }
                    } else {
                        dismissLoading();
                        // A non-success code shows the server's own message.
                        ToastHelp.showShort(response.getMessage());
                    }
                }

                @Override
                public void onFailure(String error) {
                    dismissLoading();
                    ToastHelp.showShort(R.string.homework_submit_fail);
                }
            });
        }else{
            dismissLoading();
            ToastHelp.showShort(R.string.homework_no_complete_tip);
        }
    }

    /**
    * @Description 删除数据
    */
    private void delete() {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // Removes every row for this user, lesson and homework on an io thread; the loading is
            // dismissed and the screen finished on the main thread only afterwards.
            HomeworkDao.delete(UserCache.getInstance().getUserId(),currentLessonId,currentHomeworkId);
            emitter.onNext(1);
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
            dismissLoading();
            finish();
        });
    }

    /**
    * @Description 当滑动的时候，我们去获取当前题目是不是有本地保存的数据
    */
    private void getCurrentQuestionLocalData() {
        // Looks up the row by user, lesson, homework and the question on the newly selected page.
        int questionId = pagerAdapter.getCurrentData(currentPage).getId();
        currentEntity = HomeworkDao.query(UserCache.getInstance().getUserId(),currentLessonId,currentHomeworkId,questionId);
        if(currentEntity == null){
            currentEntity = new HomeworkEntity();
        }else{
            // Only an existing row is shown back on the page; a new entity starts empty.
            initPageAnswer();
        }
    }

    /**
    * @Description 获取最后保存的数据
    */
    private void getLocalLastEditData(List<HomeworkBean> list) {
        // Queries by user, lesson and homework only, without a question id, and uses the question
        // of the returned row to pick the starting page.
        currentEntity = HomeworkDao.query(UserCache.getInstance().getUserId(),currentLessonId,currentHomeworkId);
        dismissLoading();
        if(currentEntity != null){
            for (int i = 0;i<list.size();i++){
                if(list.get(i).getId() == currentEntity.getQuestionId()){
                    currentPage = i;
                    // Jumps without animation and restores the answer here as well, because the
                    // pager sends no page-selected event when it is already on that page.
                    viewPager.setCurrentItem(currentPage,false);
                    initPageAnswer();
                    break;
                }
            }
        }else{
            viewPager.setCurrentItem(0,false);
            // No saved row: start at the first page with an empty entity.
            currentEntity = new HomeworkEntity();
        }
    }

    /**
    * @Description 回显当前页面的答案
    */
    private void initPageAnswer(){
        if(currentEntity != null){
            int questionType = currentEntity.getQuestionType();
            // Parses the stored JSON; a row without an answer yields null and nothing is shown.
            HomeworkAnswerLocalBean bean = JSON.parseObject(currentEntity.getAnswer(), HomeworkAnswerLocalBean.class);
            if(bean == null){
                return;
            }
            // Type 3 pages get both the saved images and the text; every other type gets only the
            // text answer.
            if(questionType == 3){
                pagerAdapter.initSaqAnswer(viewPager.findViewWithTag(currentPage),bean.getAnswerImg(),bean.getAnswer());
            }else{
                pagerAdapter.initCqAnswer(viewPager.findViewWithTag(currentPage),bean.getAnswer());
            }

        }
    }

    /**
    * @Description 物理返回未做答完
    */
    @Override
    public void onBackPressed() {
        // The back key asks through the dialog instead of closing at once.
        showIncompletDialog();
    }

    /**
    * @Description 显示提示框
    */
    private void showIncompletDialog() {
        // A dialog already shown under this tag is dismissed first, so repeated taps leave only
        // one dialog.
        String flag = "showIncompletDialog";
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(flag);
        if(fragment instanceof BaseDialog){
            ((BaseDialog) fragment).dismiss();
        }
        BaseDialog incompleDialog = new BaseDialog().init().setTouchCancelable(true).setContent(getString(R.string.homework_dialog))
                .setLeftBtnClickListener(() -> {}).setRightBtnClickListener(() -> {
                    saveData();
                    finish();
                });
        incompleDialog.show(getSupportFragmentManager(), flag);
    }

    public int getCurrentPosition() {
        return currentPage;
    }

    /**
    * @Description 申请权限，跳转到指定界面
    * @param permissions
    * @param requestCode
    */
    private void checkPermission(String[] permissions, int requestCode) {
        PermissionUtil.checkPermission(permissions, new PermissionUtil.ICheckPermissionCallBack() {
            @Override
            public void onSuccess() {
                // Only request code 100 opens the photo dialog, with a new file name made from the
                // current milliseconds, e.g. 123456.jpg.
                if (requestCode == 100) {
                    imgPath = System.currentTimeMillis() + ".jpg";
                    MediaJumpUtils.showDialog(HomeworkActivity.this, imgPath);
                }
            }

            @Override
            public void onFailed() {
                // Missing permissions are asked of the system, and the answer arrives in
                // onRequestPermissionsResult with the same code.
                ActivityCompat.requestPermissions(HomeworkActivity.this, permissions, requestCode);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted. An empty result array, a cancelled request,
        // grants nothing.
        boolean isGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (requestCode == 100) {
            if (isGranted) {
                imgPath = System.currentTimeMillis() + ".jpg";
                MediaJumpUtils.showDialog(HomeworkActivity.this, imgPath);
            } else {
                ToastHelp.showShort(getString(R.string.common_permission));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 1 reads the file named by imgPath under FileUtil.PICS_PATH; code 2 resolves
                // the returned Uri to a file path. Both then go to compression.
                case 1:
                    if (!TextUtils.isEmpty(imgPath)) {
                        String fullPath = FileUtil.PICS_PATH + imgPath;
                        cropImg(fullPath);
                    }
                    break;
                case 2:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        String fullPath = FileUtil.getAblumAbsolutePath(HomeworkActivity.this, uri);
                        cropImg(fullPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
    * @Description 压缩图片
    * @param path
    */
    private void cropImg(String path) {
        // Luban writes the compressed copy into FileUtil.getImgPath(); ignoreBy(1024) leaves
        // images under that size, in KB, uncompressed.
        Luban.with(this)
                .load(path)
                .ignoreBy(1024)
                .setTargetDir(FileUtil.getImgPath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showLoading(false);
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The upload gets both the original path, kept for display, and the
                        // compressed file that is sent.
                        uploadImg(path,file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        HLog.e(TAG, "Luban onError:" + e.getMessage());
                        dismissLoading();
                        // deletImg only removes files under FileUtil.PICS_TEMP_PATH, so an
                        // original stored elsewhere is kept.
                        deletImg(path);
                    }
                }).launch();

    }

    /**
    * @Description 上传压缩后的图片
     * @param localOriginalPath
     * @param file
    */
    private void uploadImg(String localOriginalPath, File file) {
        Request.getRequestModel().uploadImg(file, new ICallBack<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                dismissLoading();
                // The compressed copy is removed as soon as the upload answers, whatever the
                // result.
                deletImg(file.getAbsolutePath());
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    MediaInfoBean bean = new MediaInfoBean();
                    bean.setLocalPath(localOriginalPath);
                    bean.setRemotePath(response.getData());
                    // Adds the image to the page on screen with both paths; the remote path is the
                    // one submit later posts.
                    pagerAdapter.refreshSaqAnswerImg(viewPager.findViewWithTag(currentPage), bean);
                } else {
                    ToastHelp.showShort(R.string.homework_upload_img_error);
                }
            }

            @Override
            public void onFailure(String error) {
                if (file.exists()) {
                    deletImg(file.getAbsolutePath());
                }
                dismissLoading();
                ToastHelp.showShort(R.string.homework_upload_img_error);
            }
        });
    }

    /**
    * @Description 删除本地图片
    */
    private void deletImg(String path) {
        if (!TextUtils.isEmpty(path)) {
            //删除压缩包
            if (path.contains(FileUtil.PICS_TEMP_PATH)) {
                // Deletion runs on a new thread pool, away from the main thread.
                Executors.newCachedThreadPool().execute(() -> {
                    File compressFile = new File(path);
                    if (compressFile.exists()) {
                        compressFile.delete();
                    }
                });
            }
        }
    }
}
