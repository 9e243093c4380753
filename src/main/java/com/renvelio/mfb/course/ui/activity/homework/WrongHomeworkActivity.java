/*
 * Lists a course's wrong-answer homework, lets the user filter it by lesson, and lets the user
 * delete items in batch. loadData fetches every item for the course, and hanleData groups the
 * items into a map keyed by lesson id, with key 0 holding the whole list. The lesson filter dialog
 * and item clicks both read this map through the shared lessonId field. Batch mode is shared state
 * between this activity and the adapter: the adapter reports the chosen ids back through
 * deleteDatas, and resetBatch puts both sides back to normal mode. After a batch delete, or when a
 * delete event arrives, the data reloads and the map is rebuilt.
 */
package com.renvelio.mfb.course.ui.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.WrongHomeworkAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.widget.dialog.BaseDialog;
import com.renvelio.mfb.course.widget.dialog.WrongHomeworkScreenDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WrongHomeworkActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private RelativeLayout screenRl;
    private RelativeLayout batchRl;
    private TextView batchTv;
    private RecyclerView recyclerView;
    private WrongHomeworkAdapter adapter;

    //批量删除
    private RelativeLayout removeRl;
    private LinearLayout allRemoveLl;
    private ImageView allRemoveIv;
    private TextView removeTv;

    /**
     * Index into the course_subject_name string array, used to build the title.
     */
    private int subject;

    /**
     * One Lesson per distinct lesson id, in the order first seen in the response; this is the
     * option list for the filter dialog.
     */
    private List<WrongHomeworkBean.Lesson> screenDatas;

    /**
     * Current filter key into map; the default 0 selects the whole list.
     */
    private int lessonId;

    private String title;
    private int courseId;
    /**
     * Ids chosen for deletion; this field is assigned only by the adapter's delete listener, which
     * hands over its set.
     */
    private HashSet<Integer> deleteDatas;


    /**
     * Key 0 maps to the full response list, and every other key is a lesson id mapped to that
     * lesson's items.
     */
    private Map<Integer, List<WrongHomeworkBean>> map;

    public static void startActivity(Context context, int courseId, int subject) {
        Intent intent = new Intent(context, WrongHomeworkActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("subject", subject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate() {
        // The guard keeps a second registration from happening if onCreate runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener((v) -> finish());
        findViewById(R.id.line).setVisibility(View.GONE);
        titleTv = findViewById(R.id.title);
        screenRl = findViewById(R.id.rl_wrong_homework_list_screen);
        screenRl.setOnClickListener(this);
        batchRl = findViewById(R.id.rl_wrong_homework_list_batch);
        batchRl.setOnClickListener(this);
        batchTv = findViewById(R.id.tv_wrong_homework_list_batch);
        recyclerView = findViewById(R.id.rv_wrong_homework_list);

        removeRl = findViewById(R.id.rl_wrong_homework);
        allRemoveLl = findViewById(R.id.ll_wrong_homework_all);
        allRemoveLl.setOnClickListener(this);
        allRemoveIv = findViewById(R.id.iv_wrong_homework_all);
        removeTv = findViewById(R.id.tv_wrong_homework_remove);
        removeTv.setOnClickListener(this);
        adapter = new WrongHomeworkAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // With 5 items and 3 chosen, the select-all icon is off and the remove button is enabled
        // at full opacity; with 0 chosen, the button is disabled at half opacity.
        adapter.setDeleteDataListener((HashSet<Integer> data, int allSize) -> {
            deleteDatas = data;
            allRemoveIv.setSelected(deleteDatas.size() == allSize);
            if (deleteDatas.size() > 0) {
                removeTv.setEnabled(true);
                removeTv.setAlpha(1);
            } else {
                removeTv.setEnabled(false);
                removeTv.setAlpha(0.5f);
            }
        });
        // pos indexes the currently filtered list, so that list (not the full one) is passed along
        // with the title.
        adapter.setListener((WrongHomeworkBean bean, int pos) ->
                WrongHomeworkAnalysisActivity.startActivity(this, map.get(lessonId), pos, title)
        );
        screenDatas = new ArrayList<>();
        map = new HashMap<>();
    }

    private void initData() {
        if (getIntent() != null) {
            // Both extras default to 1 when missing.
            subject = getIntent().getIntExtra("subject", 1);
            courseId = getIntent().getIntExtra("courseId", 1);
        }
        List<String> subBjects = Arrays.asList(BaseApplication.getInstance().getResources().getStringArray(R.array.course_subject_name));
        // The title is set only when subject is a valid index; otherwise the title field stays
        // null and that null is what item clicks pass on.
        if (subBjects.size() > subject) {
            title = subBjects.get(subject) + getString(R.string.wrong_homework_title);
            titleTv.setText(title);
        }
        loadData(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_wrong_homework_list_batch) {
            // The mode is read before it is flipped: entering batch mode shows the remove bar and
            // adds an 86 dp bottom margin so the bar does not cover the last rows, and leaving
            // batch mode undoes both.
            boolean isBatchMode = adapter.isBatchM();
            removeRl.setVisibility(isBatchMode ? View.GONE : View.VISIBLE);
            batchTv.setText(getString(isBatchMode ? R.string.wrong_homework_batch : R.string.wrong_homework_batch_canel));
            adapter.setBatchM(!isBatchMode);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            if (isBatchMode) {
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.bottomMargin = (int) UnitUtil.dp2px(86);
            }

            recyclerView.setLayoutParams(layoutParams);
        } else if (view.getId() == R.id.ll_wrong_homework_all) {
            // Flips the select-all icon and tells the adapter to select or clear every item to
            // match.
            boolean isAllDele = allRemoveIv.isSelected();
            allRemoveIv.setSelected(!isAllDele);
            adapter.setDeleteAll(!isAllDele);
        }
        // This is a second if chain, but the view ids differ, so a click runs at most one branch
        // across both chains.
        if (view.getId() == R.id.tv_wrong_homework_remove) {
            showRemoveWrongHomeworkDialog();
        } else if (view.getId() == R.id.rl_wrong_homework_list_screen) {
            // Batch mode is closed before filtering, so no selection carries over into a different
            // list.
            resetBatch();
            showScreenDialog();
        }
    }

    private void loadData(boolean isRefreshing) {
        if (!isRefreshing)
            showLoading(false);
        // isRefreshing only decides whether to show the loading dialog; the dialog is dismissed in
        // both callbacks either way.
        Request.getRequestModel().getWrongCourseById(courseId, new ICallBack<BaseResponse<List<WrongHomeworkBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<WrongHomeworkBean>> response) {
                dismissLoading();
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    hanleData(response.getData());
                } else {
                    ToastHelp.showShort(response.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(message);
            }
        });
    }


    /**
     * Rebuilds the grouping from scratch: items A and B in lesson 7 and C in lesson 9 give map
     * {0:[A,B,C], 7:[A,B], 9:[C]} and screenDatas [A's lesson, C's lesson]; items without a lesson
     * appear only under key 0.
     */
    private void hanleData(List<WrongHomeworkBean> datas) {
        screenDatas.clear();
        map.clear();
        // Key 0 holds the response list itself, so item clicks on the unfiltered view index
        // straight into it.
        map.put(0, datas);
        for (int i = 0; i < datas.size(); i++) {
            WrongHomeworkBean data = datas.get(i);
            WrongHomeworkBean.Lesson lesson = data.getLesson();
            if (lesson != null) {
                int id = lesson.getId();
                if (map.containsKey(id)) {
                    List<WrongHomeworkBean> homes = map.get(id);
                    if (homes != null)
                        homes.add(data);
                } else {
                    screenDatas.add(lesson);
                    List<WrongHomeworkBean> homes = new ArrayList<>();
                    homes.add(data);
                    map.put(id, homes);
                }
            }
        }
        // After a reload the selected lesson can vanish (for example, all of its items were
        // deleted), giving null; that case or an empty response ends batch mode, and the adapter
        // receives whatever list was found, null included.
        List<WrongHomeworkBean> homes = map.get(lessonId);
        if (homes == null || datas.size() == 0) {
            resetBatch();
        }
        adapter.refresh(homes);
    }

    private void showRemoveWrongHomeworkDialog() {
        String tag = "showRemoveWrongHomeworkDialog";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseDialog) {
            ((BaseDialog) fragment).dismiss();
        }
        // Any open copy is dismissed first so only one dialog with this tag shows; the left button
        // does nothing, and the right button starts the delete.
        new BaseDialog()
                .init()
                .setTouchCancelable(true)
                .setContent(getString(R.string.wrong_homework_remove_tip))
                .setLeftBtnClickListener(() -> {
                })
                .setRightBtnClickListener(() -> deleteDatasRequest())
                .show(getSupportFragmentManager(), tag);
    }

    private void deleteDatasRequest() {
        // The set is copied to a list and sent as a JSON array, for example ids 3 and 8 become
        // [3,8].
        List<Integer> data = new ArrayList<>(deleteDatas);
        showLoading(false);
        Request.getRequestModel().delteWrongHomework(new Gson().toJson(data), new ICallBack<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                // The loading dialog shown above stays up through the reload, because
                // loadData(true) does not open another one and dismisses it in its callback; other
                // screens learn of the delete through the posted flag.
                if (response.getCode() == ResponseCode.SUCCESS && response.getData()) {
                    loadData(true);
                    deleteDatas.clear();
                    BaseEvent<?> event = new BaseEvent<>();
                    event.setFlag("batch_detele_wrong_homework_success");
                    EventBus.getDefault().post(event);
                } else {
                    dismissLoading();
                    ToastHelp.showShort(response.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(message);
            }
        });
    }

    private void showScreenDialog() {
        String tag = "WrongHomeworkScreenDialog";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof WrongHomeworkScreenDialog) {
            ((WrongHomeworkScreenDialog) fragment).dismiss();
        }
        new WrongHomeworkScreenDialog()
                .setTouchCancelable(true)
                .setData(screenDatas)
                .setListener(((WrongHomeworkBean.Lesson lesson, int pos) -> {
                    // A null lesson means the unfiltered option, which selects key 0.
                    if (lesson == null) {
                        lessonId = 0;
                    } else {
                        lessonId = lesson.getId();
                    }
                    List<WrongHomeworkBean> homes = map.get(lessonId);
                    adapter.refresh(homes);
                }))
                .show(getSupportFragmentManager(), tag);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(BaseEvent event) {
        // Reloads without a dialog when another screen reports a delete.
        if ("detele_wrong_homework_success".equals(event.getFlag())) {
            loadData(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wrong_homewrok;
    }

    /**
     * Puts both the activity views and the adapter back to non-batch mode with nothing selected.
     */
    private void resetBatch() {
        allRemoveIv.setSelected(false);
        adapter.setBatchM(false);
        adapter.setDeleteAll(false);
        batchTv.setText(getString(R.string.wrong_homework_batch));
        removeRl.setVisibility(View.GONE);
        // The list gives back the room it kept for the batch bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // The list gives back the bottom margin it kept for the batch bar.
        layoutParams.bottomMargin = 0;
        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    protected void destroy() {
        // Unregisters only if registered, matching the guarded register in onCreate.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
