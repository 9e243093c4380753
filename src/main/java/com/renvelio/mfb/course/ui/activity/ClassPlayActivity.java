/*
 * Plays back a recorded class in one of two modes: a single full-screen video, or a small video
 * beside a slide image with whiteboard strokes replayed over it. Start-up runs in a fixed order:
 * the permission check, then the intent extras, then the room info request, whose response picks
 * the mode and also starts the chat history load. In whiteboard mode the draw file is parsed into
 * a per-slide map, a time-sorted list and fixed-width time buckets, and only then does the small
 * player start. Once playback is prepared, a 50 ms ticker copies the player position into the seek
 * bar, and each non-user progress callback replays the next bucket. Seeks, pauses, buffering and
 * speed changes stop the ticker, and startDraw rebuilds the board before ticking again.
 */
package com.renvelio.mfb.course.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.LiveChatAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.base.BasePopupWindow;
import com.renvelio.mfb.course.bean.LiveChatMsgBean;
import com.renvelio.mfb.course.bean.LiveInfoBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.HLog;
import com.renvelio.mfb.course.utils.PermissionUtil;
import com.renvelio.mfb.course.utils.TimeUtils;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.widget.player.ClassVideoPlayer;
import com.renvelio.mfb.course.widget.player.GenseePlayerListener;
import com.renvelio.mfb.course.widget.player.GestureFramLayout;
import com.renvelio.mfb.course.widget.player.IPlayerListener;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchData;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.view.SketchView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, seek bar, player and gesture listener, so all of these callbacks and the
 * handler read and change the same state fields: currentPlayTime, isStop, isBufferPause and the
 * bucket index.
 */
public class ClassPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IPlayerListener, GenseePlayerListener {

    private static final String TAG = "ClassPlayActivity";
    /**
     * Read from the "classId" extra, or -1 when it is absent. It is sent with the room, chat and
     * watch-time requests.
     */
    private int classId;
    /**
     * Read from the "type" extra and passed to the room and chat requests. Only type 1 schedules
     * and sends watch-time reports.
     */
    private int currentType;

    private RelativeLayout rootRl;
    private GestureFramLayout leftFl;
    private ImageView whiteBoardIv;
    //白板
    private SketchView sketchView;
    private LinearLayout rightLl;
    private SmartRefreshLayout refreshLayout;
    private ClassVideoPlayer player;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private RelativeLayout noCommentRl;
    private LiveChatAdapter adapter;

    private ImageView playIv, backwardIv, forwardIv, captureIv;
    private TextView replayTv, currentTimeTv, totalTimeTv, titleTv;
    private com.renvelio.mfb.course.widget.seekbar.SeekBar seekBar;

    /**
     * Milliseconds the control layer stays up after it is shown or a control is used, before
     * HIDE_MANTLE removes it.
     */
    private static final int HIDE_UI_TIME = 3000;
    /**
     * The two values of playType. getLiveRoomInfo chooses one, and every branch that picks
     * videoPlayer or player tests against them.
     */
    private int PLAY_TYPE_VIDEO = 1;
    private int PLAY_TYPE_DRAW = 2;
    private final int HANDLER_MESSAGE_HIDE_MANTLE = 100;
    private final int HANDLER_MESSAGE_SHOW_MANTLE = 101;
    private final int HANDLER_MESSAGE_CAPTURE = 102;
    //每隔1分钟发送回看时长
    private final int HANDLER_MESSAGE_SEND_TIME = 103;
    /**
     * Request code for the capture permission check. The start-up check uses the literal 100, and
     * checkPermission and onRequestPermissionsResult route results by these two codes.
     */
    private final int CAPTURE_PERMISSION_CODE = 101;

    private RelativeLayout mantleRl, gestureRl, replayRl, noDataRl;
    private View loadingV;
    /**
     * True while paused with the play button. It starts false, so the first tap on the button
     * pauses. It also keeps onSeekComplete from restarting drawing.
     */
    private boolean isStop;

    /*视频播放Data*/
    private LiveInfoBean playInfoBean;
    /**
     * Full-screen player for video mode; player is the small one beside the whiteboard in draw
     * mode.
     */
    private ClassVideoPlayer videoPlayer;
    private GestureFramLayout videoPlayerGfl;
    private ImageView gestureIv;
    private TextView gestureTv;
    private TextView speakTv;


    /**
     * Target position in ms chosen by the horizontal swipe and applied by onVideoSpeedEnd.
     */
    int playTime;

    //播放类型 PLAY_TYPE_VIDEO 视频 / PLAY_TYPE_DRAW 白板
    private int playType;
    /**
     * Both are in milliseconds. totalPlayTime is the seek bar maximum set in onPrepared;
     * currentPlayTime is the last known position, kept whenever a player reports 0.
     */
    private int totalPlayTime, currentPlayTime;
    /**
     * Factor applied to every whiteboard coordinate and size: the left pane width divided by 1292,
     * e.g. 1440 / 1292 ≈ 1.115.
     */
    private float proportion;
    /**
     * Size of the left pane, used as the Glide target size for slide images, so preloaded and
     * shown images are cached at the same size.
     */
    private int pptWidth, pptHeight;
    /**
     * Permissions checked at start-up under code 100; initData runs only once they are held.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] capturePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Index of the slide now shown. It starts at -1, so the first setstyle entry always loads a
     * slide.
     */
    private int currentPPt = -1;

    /**
     * timeDrawMap maps a bucket index to the draw entries due in that bucket. pptDrawMap maps a
     * ppt_id to all of its entries in file order, which checkDraw uses to rebuild one slide's
     * strokes.
     */
    private Map<Integer, JSONArray> timeDrawMap, pptDrawMap;
    /**
     * Every draw entry in file order; binarysearchKey needs this list sorted by draw_time
     * ascending.
     */
    private List<JSONObject> originalDrawList;
    /**
     * Single-thread ticker created by startDraw and shut down by destroyExecutor; the field holds
     * at most one at a time.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * HANDLE_DATA_BASE is the bucket width in draw_time units: 50 at 1x, scaled by setSpeed.
     * currentTimeArray is the next bucket index that onProgressChanged will replay.
     */
    private int HANDLE_DATA_BASE = 50, currentTimeArray;
    /**
     * Recording start time from the room info; bucket positions are measured from it.
     */
    private long firstTime;
    /**
     * Set by info 701 and cleared by 702. While it is set, neither a finished seek nor anything
     * else restarts drawing.
     */
    private boolean isBufferPause;
    /**
     * Prebuilt {"command":"mouseup"} entry that checkDraw feeds through the dispatcher around a
     * replay.
     */
    private JSONObject upJson;


    /**
     * Main-thread handler that orders the timed UI work: the auto-hide of the control layer, the
     * delayed capture and the once-a-minute watch-time report.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_HIDE_MANTLE:
                    //隐藏操作部分ui
                    mantleRl.setVisibility(View.GONE);
                    dismissPop();
                    // Drops any other queued hide, since shows and control taps can each have
                    // scheduled one.
                    handler.removeMessages(HANDLER_MESSAGE_HIDE_MANTLE);
                    break;
                case HANDLER_MESSAGE_SHOW_MANTLE:
                    mantleRl.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE_MANTLE, HIDE_UI_TIME);
                    break;
                case HANDLER_MESSAGE_CAPTURE:
                    // Runs one second after the capture tap, once the control layer has been
                    // hidden, so the saved frame is taken without it.
                    checkPermission(capturePermissions, CAPTURE_PERMISSION_CODE);
                    break;
                case HANDLER_MESSAGE_SEND_TIME:
                    sendLookBackTime(currentPlayTime);
                    // Re-posts itself, so reports repeat every 60 s until stopDraw removes the
                    // message.
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SEND_TIME, 60000);
                    break;
            }
        }
    };

    public static void startActivity(Activity activity, int classId, int type) {
        // Launch helper. initData reads these extras back after the start-up permission check
        // passes.
        Intent intent = new Intent(activity, ClassPlayActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate() {
        // Views and player listeners must exist before initData's network callbacks touch them,
        // and initData runs only from the permission callback.
        initView();
        initPlayer();
        checkPermission(permissions, 100);
    }

    @Override
    protected void destroy() {
        if (handler != null) {
            // Clears pending hides, captures and watch-time reports so that none fire after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        stopDraw();
        // Releases both GSY players through the shared manager.
        GSYVideoManager.releaseAllVideos();
        BaseEvent baseEvent = new BaseEvent();
        // Notifies EventBus subscribers with an event carrying the flag "liveLoadPage".
        baseEvent.setFlag("liveLoadPage");
        EventBus.getDefault().post(baseEvent);
    }

    private void initView() {
        findViewById(R.id.iv_play_back).setOnClickListener(view -> finish());
        titleTv = findViewById(R.id.tv_play_title);
        rootRl = findViewById(R.id.rl_play_root);
        leftFl = findViewById(R.id.fl_play_left);
        whiteBoardIv = findViewById(R.id.iv_play);
        sketchView = findViewById(R.id.sv_play_draw);
        // Makes the sketch view's background fully transparent, so the slide image beneath stays
        // visible.
        sketchView.getBackground().setAlpha(0);
        leftFl.setGenseePlayerListener(this);
        rightLl = findViewById(R.id.ll_play_right);
        player = findViewById(R.id.fl_play_min_player);
        refreshLayout = findViewById(R.id.srl_play);
        recyclerView = findViewById(R.id.rv_play);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Pull-to-refresh loads older chat pages, keyed by the oldest message id the adapter
        // holds.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> getChatInfo(true));
        noCommentRl = findViewById(R.id.rl_play_no_comment);
        noCommentRl.setVisibility(View.GONE);
        adapter = new LiveChatAdapter(this);
        recyclerView.setAdapter(adapter);
        mantleRl = findViewById(R.id.rl_play_mantle);
        mantleRl.setVisibility(View.GONE);
        playIv = findViewById(R.id.iv_play_btn);
        backwardIv = findViewById(R.id.iv_play_fast_backward);
        forwardIv = findViewById(R.id.iv_play_fast_forward);
        seekBar = findViewById(R.id.sb_play);
        currentTimeTv = findViewById(R.id.tv_play_current_time);
        totalTimeTv = findViewById(R.id.tv_play_total_time);
        captureIv = findViewById(R.id.iv_play_capture);
        seekBar.setOnSeekBarChangeListener(this);
        mantleRl.setOnClickListener(this);
        rightLl.setOnClickListener(this);
        playIv.setOnClickListener(this);
        captureIv.setOnClickListener(this);
        backwardIv.setOnClickListener(this);
        forwardIv.setOnClickListener(this);

        gestureRl = findViewById(R.id.ll_play_gesture_seek);
        gestureRl.setVisibility(View.GONE);
        gestureIv = findViewById(R.id.iv_play_gesture_seek);
        gestureTv = findViewById(R.id.tv_play_gesture_seek);

        videoPlayer = findViewById(R.id.cvp_play_player);
        videoPlayerGfl = findViewById(R.id.gfl_play);
        videoPlayerGfl.setGenseePlayerListener(this);

        // Sizes the layout from the real screen height h: the root is h*16/9 wide, the left pane
        // h*4/3, and the right column gets the rest. With h = 1080: root 1920, left 1440, right
        // 480, and the small player 480*9/16 = 270 tall.
        int height = UnitUtil.getScreenRealHeight();
        RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) rootRl.getLayoutParams();
        rootLayoutParams.height = height;
        rootLayoutParams.width = height * 16 / 9;
        rootRl.setLayoutParams(rootLayoutParams);

        RelativeLayout.LayoutParams flLayoutParams = (RelativeLayout.LayoutParams) leftFl.getLayoutParams();
        flLayoutParams.height = height;
        flLayoutParams.width = height * 4 / 3;

        leftFl.setLayoutParams(flLayoutParams);

        // Dividing by a float keeps the fraction, e.g. 1440 / 1292f ≈ 1.1146.
        proportion = flLayoutParams.width / 1292f;
        //ppt显示框的高宽
        pptHeight = flLayoutParams.height;
        pptWidth = flLayoutParams.width;

        int rightWidth = rootLayoutParams.width - flLayoutParams.width;
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightLl.getLayoutParams();
        rightParams.width = rightWidth;
        rightParams.height = height;
        rightLl.setLayoutParams(rightParams);

        LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) player.getLayoutParams();
        playerParams.height = rightWidth * 9 / 16;
        playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        player.setLayoutParams(playerParams);
        player.setParams(rightWidth);

        // Starts the board with an empty SketchData before any replay.
        sketchView.updateSketchData(new SketchData());

        loadingV = findViewById(R.id.loading);
        replayTv = findViewById(R.id.tv_play_replay);
        replayTv.setOnClickListener(this);
        replayRl = findViewById(R.id.rl_replay);
        noDataRl = findViewById(R.id.rl_play_no_data);
        speakTv = findViewById(R.id.tv_play_speek);
        speakTv.setOnClickListener(this);


        try {
            upJson = new JSONObject();
            upJson.put("command", "mouseup");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Created empty here; handleData fills them once the draw file is read.
        timeDrawMap = new HashMap<>();
        pptDrawMap = new HashMap<>();
        originalDrawList = new ArrayList<>();
    }

    private void initPlayer() {
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);
        player.setPlayerListener(this);
        videoPlayer.setPlayerListener(this);
        videoPlayer.setLooping(true);
        player.setClickable(true);
    }

    private void initData() {
        // If the extras are missing, classId and currentType stay -1 and are still sent with the
        // room request.
        if (null != getIntent()) {
            classId = getIntent().getIntExtra("classId", -1);
            currentType = getIntent().getIntExtra("type", -1);
        }

        getLiveRoomInfo();
    }

    /**
     * 提前缓存ppt
     */
    private void cachePPt(List<LiveInfoBean.PptInfo> list) {
        // Preloads every slide at pptWidth x pptHeight, the same size switchPPt overrides to, so
        // later slide switches can use the disk-cached resized images. An empty list does nothing.
        for (int i = 0; i < list.size(); i++) {
            Glide.with(this)
                    .load(list.get(i).getPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .preload(pptWidth, pptHeight);
        }

    }

    /**
     * 获取直播间信息（录播回播）
     */
    private void getLiveRoomInfo() {
        // The loading view stays until onPrepared, showError or a failed response dismisses it.
        showLoading(false);
        Request.getRequestModel().getLiveRoomInfo(currentType, classId, new ICallBack<BaseResponse<LiveInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<LiveInfoBean> response) {
                // Chat history is fetched on every successful callback, whatever the response
                // code.
                getChatInfo(false);
                if (response.getCode() == ResponseCode.SUCCESS && null != response.getData()) {
                    titleTv.setText(response.getData().getTitle());
                    String drawUrl = response.getData().getPlayDraw();
                    String videoUrl = response.getData().getVideoUrl();
                    String playUrl = response.getData().getPlayUrl();
                    // A non-empty videoUrl always wins. Whiteboard mode needs both the draw file
                    // URL and the small-player URL; with neither mode possible, the no-data screen
                    // is shown.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        playType = PLAY_TYPE_VIDEO;
                        setPlayType();
                        videoPlayer.setUp(videoUrl, false, "");
                        videoPlayer.startPlayLogic();
                    } else if (!TextUtils.isEmpty(drawUrl) && !TextUtils.isEmpty(playUrl)) {
                        playType = PLAY_TYPE_DRAW;
                        setPlayType();
                        downFile(response.getData().getPlayDraw());
                        playInfoBean = response.getData();
                        //默认加载第一张ppt
                        List<LiveInfoBean.PptInfo> pptInfoList = response.getData().getPpt();
                        if (null != pptInfoList && pptInfoList.size() > 0) {
                            // Shows the first slide at once; later slides come from setstyle
                            // entries through switchPPt.
                            Glide.with(ClassPlayActivity.this)
                                    .load(pptInfoList.get(0).getPath())
                                    .override(pptWidth, pptHeight)
                                    .into(whiteBoardIv);
                            cachePPt(pptInfoList);
                        }
                    } else {
                        showError(true);
                    }
                } else {
                    dismissLoading();
                    ToastHelp.showShort(getString(R.string.base_net_error));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                ToastHelp.showShort(getString(R.string.base_net_error));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_play_mantle:
                mantleRl.setVisibility(View.GONE);
                break;
            case R.id.iv_play_btn:
                // Cancels the pending auto-hide and posts it again after the toggle, so the
                // controls stay 3 s from this tap.
                handler.removeMessages(HANDLER_MESSAGE_HIDE_MANTLE);
                if (isStop) {
                    startPlay();
                } else {
                    stopPlay();
                }
                handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE_MANTLE, HIDE_UI_TIME);
                break;
            case R.id.iv_play_fast_backward:
                fastback();
                break;
            case R.id.iv_play_fast_forward:
                fastward();
                break;
            case R.id.iv_play_capture:
                // Hides the controls now and captures one second later. The capture goes through
                // the storage permission check first.
                handler.sendEmptyMessage(HANDLER_MESSAGE_HIDE_MANTLE);
                handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CAPTURE, 1000);
                break;
            case R.id.tv_play_replay:
                replayRl.setVisibility(View.GONE);
                // Clears the board and prepares the small player again. onPrepared then restarts
                // ticking, and checkDraw rebuilds the board for the new position.
                sketchView.erase();
                player.prepareVideo();
                break;
            case R.id.tv_play_speek:
                showPop();
                break;
            default:
                break;
        }
    }

    /**
     * 快进
     */
    private void fastward() {
        // Stops the ticker first; drawing resumes from onSeekComplete, where startDraw rebuilds
        // the board for the new position.
        stopDraw();
        if (playType == PLAY_TYPE_DRAW) {
            // Uses the live position unless it is 0, otherwise the stored one, adds 15 s and caps
            // the seek at totalPlayTime. For example, at 100,000 with a total of 110,000 it seeks
            // to 110,000.
            currentPlayTime = player.getCurrentPositionWhenPlaying() == 0 ? currentPlayTime : player.getCurrentPositionWhenPlaying();
            currentPlayTime += 15 * 1000;
            player.seekTo(Math.min(currentPlayTime, totalPlayTime));
        } else {
            currentPlayTime = videoPlayer.getCurrentPositionWhenPlaying() == 0 ? currentPlayTime : videoPlayer.getCurrentPositionWhenPlaying();
            currentPlayTime += 15 * 1000;
            videoPlayer.seekTo(Math.min(currentPlayTime, totalPlayTime));
        }
        seekBar.setProgress(Math.min(currentPlayTime, totalPlayTime));
    }

    /**
     * 快退
     */
    private void fastback() {
        // Mirrors fastward: 15 s back, floored at 0, so 10,000 ms seeks to 0.
        stopDraw();
        if (playType == PLAY_TYPE_DRAW) {
            currentPlayTime = player.getCurrentPositionWhenPlaying() == 0 ? currentPlayTime : player.getCurrentPositionWhenPlaying();
            currentPlayTime -= 15 * 1000;
            player.seekTo(Math.max(currentPlayTime, 0));
        } else {
            currentPlayTime = videoPlayer.getCurrentPositionWhenPlaying() == 0 ? currentPlayTime : videoPlayer.getCurrentPositionWhenPlaying();
            currentPlayTime -= 15 * 1000;
            videoPlayer.seekTo(Math.max(currentPlayTime, 0));
        }
        seekBar.setProgress(Math.max(currentPlayTime, 0));
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // Resumes whichever player the mode uses, then restarts ticking; in draw mode that first
        // rebuilds the board.
        if (playType == PLAY_TYPE_DRAW) {
            player.onVideoResume();
        } else {
            videoPlayer.onVideoResume();
        }
        startDraw();
    }

    private void startDraw() {
        // Schedules the first watch-time report 60 s out; the handler then repeats it.
        if (currentType == 1) {
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SEND_TIME, 60000);
        }
        isStop = false;
        playIv.setImageResource(R.mipmap.ic_stop);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE_MANTLE, HIDE_UI_TIME);
        // Replaces any running ticker, so repeated calls from onPrepared, a finished seek, buffer
        // end or a speed change leave one ticker.
        destroyExecutor();
        executor = new ScheduledThreadPoolExecutor(1);
        if (playType == PLAY_TYPE_DRAW) {
            // The rebuild must come before the ticker starts, since checkDraw sets
            // currentTimeArray to the bucket the ticks continue from.
            checkDraw();
        }
        executor.scheduleAtFixedRate(() -> {
            int currentPlayPosition;
            if (playType == PLAY_TYPE_DRAW) {
                currentPlayPosition = player.getCurrentPositionWhenPlaying();
            } else {
                currentPlayPosition = videoPlayer.getCurrentPositionWhenPlaying();
            }
            // A reported position of 0 keeps the previous progress, so a 0 reading does not send
            // the bar back to the start.
            seekBar.setProgress(currentPlayPosition == 0 ? seekBar.getProgress() : currentPlayPosition);
        }, 0, 50, TimeUnit.MILLISECONDS);
    }


    /**
     * 暂停播放
     */
    private void stopPlay() {
        // Guarded, so a second call does nothing. In draw mode it also stops the ticker and the
        // report, and it cancels the auto-hide so the controls stay up while paused.
        if (!isStop) {
            isStop = true;
            playIv.setImageResource(R.mipmap.ic_play);
            loadingV.setVisibility(View.GONE);
            if (playType == PLAY_TYPE_DRAW) {
                player.onVideoPause();
                stopDraw();
            } else {
                videoPlayer.onVideoPause();
            }
            handler.removeMessages(HANDLER_MESSAGE_HIDE_MANTLE);
        }
    }

    private void stopDraw() {
        // Cancels pending watch-time reports and the ticker; callers restart both through
        // startDraw.
        handler.removeMessages(HANDLER_MESSAGE_SEND_TIME);
        destroyExecutor();
    }

    private void destroyExecutor() {
        if (executor != null) {
            // shutdown lets a tick already running finish but runs no further periodic ticks.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 切换视频回看类型
     */
    private void setPlayType() {
        // Video mode hides the left pane and right column and shows the full player; draw mode
        // does the reverse. Any other value changes nothing.
        if (playType == PLAY_TYPE_VIDEO) {
            leftFl.setVisibility(View.GONE);
            rightLl.setVisibility(View.GONE);
            videoPlayerGfl.setVisibility(View.VISIBLE);
        } else if (playType == PLAY_TYPE_DRAW) {
            leftFl.setVisibility(View.VISIBLE);
            rightLl.setVisibility(View.VISIBLE);
            videoPlayerGfl.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whiteboard for the current position from scratch. It erases the board, finds
     * the last entry not after startTime + position, and replays every action of that entry's
     * ppt up to that entry's draw_time. It also resets currentTimeArray so ticking resumes at the
     * matching bucket, e.g. 12,345 ms / 50 = bucket 246. Any failure, including no matching entry,
     * is only printed and leaves the board erased.
     */
    private void checkDraw() {
        // The position comes only from the small player, so this rebuild serves draw mode.
        currentPlayTime = player.getCurrentPositionWhenPlaying();
        currentTimeArray = currentPlayTime / HANDLE_DATA_BASE;
        sketchView.erase();
        JSONObject advanceJson = binarysearchKey(originalDrawList, playInfoBean.getStartTime() + currentPlayTime);
        try {
            long currentTime = Long.parseLong(advanceJson.getString("draw_time"));
            int pptId = advanceJson.getInt("ppt_id");
            JSONArray advanceArray = pptDrawMap.get(pptId);
            // The synthetic mouseup is dispatched before the replay, and again only when a later
            // entry stops the loop. If every entry of the slide is replayed, no mouseup follows.
            handleDrawMessge(upJson);
            for (int i = 0; i < advanceArray.length(); i++) {
                JSONObject itemJson = (JSONObject) advanceArray.get(i);
                if (Long.parseLong(itemJson.getString("draw_time")) > currentTime) {
                    handleDrawMessge(upJson);
                    break;
                }
                // Replayed setstyle entries can switch slides, which calls checkDraw again.
                // Because currentPPt is updated before switchPPt, a later setstyle naming the same
                // slide returns early instead of switching again.
                handleDrawMessge(itemJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // The hint shows whole seconds, e.g. progress 125,400 passes 125 to TimeUtils.
        setSeekBarTime(TimeUtils.timeFormat(progress / 1000));
        // User drags only move the hint; buckets are consumed only by programmatic progress
        // updates.
        if (isFromUser) {
            return;
        }
        setCurrentTime();
        if (playType == PLAY_TYPE_DRAW) {
            currentPlayTime = player.getCurrentPositionWhenPlaying() == 0 ? progress : player.getCurrentPositionWhenPlaying();
            // One bucket per callback: the index advances by one on each non-user update, whatever
            // the actual position, and checkDraw resyncs it on each startDraw. A missing key, such
            // as past the last bucket, replays nothing but still advances.
            JSONArray playJsonArray = timeDrawMap.get(currentTimeArray);
            currentTimeArray++;
            if (null != playJsonArray) {
                try {
                    // A JSON error in one entry abandons the rest of that bucket; showPath and
                    // showGraphical catch their own errors.
                    handleDrawMessage(playJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            currentPlayTime = videoPlayer.getCurrentPositionWhenPlaying() == 0 ? progress : videoPlayer.getCurrentPositionWhenPlaying();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops ticking during the drag so no buckets are consumed while the user picks a
        // position, and keeps the controls up.
        stopDraw();
        handler.removeMessages(HANDLER_MESSAGE_HIDE_MANTLE);
        setSeekBarTime(TimeUtils.timeFormat(seekBar.getProgress() / 1000));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int pro = seekBar.getProgress();
        if (playType == PLAY_TYPE_DRAW) {
            // Drawing restarts from onSeekComplete, not here.
            player.seekTo(pro);
        } else {
            videoPlayer.seekTo(pro);
        }
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE_MANTLE, HIDE_UI_TIME);
    }

    private void capture() {
        Bitmap bitmap = null;
        try {
            TextureView textureView = null;
            if (playType == PLAY_TYPE_DRAW) {
                // Walks the player's first child, then its first child, then that one's first
                // child, expecting RelativeLayout, FrameLayout and TextureView. Any other layout
                // throws; the exception is logged and bitmap stays null.
                textureView = (TextureView) ((FrameLayout) ((RelativeLayout) player.getChildAt(0)).getChildAt(0)).getChildAt(0);
            } else if (playType == PLAY_TYPE_VIDEO) {
                textureView = (TextureView) ((FrameLayout) ((RelativeLayout) videoPlayer.getChildAt(0)).getChildAt(0)).getChildAt(0);
            }
            if (null != textureView)
                bitmap = textureView.getBitmap();
        } catch (Exception e) {
            HLog.e(TAG, "capture Exception:" + e.getMessage());
        }
        Bitmap finalBitmap = bitmap;
        // Saving runs on an io thread, and the result toast on the main thread.
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            // Draw mode passes the horizontal offset of the centered root, (screen width - root
            // width) / 2, e.g. (2340 - 1920) / 2 = 210.
            if (playType == PLAY_TYPE_DRAW)
                e.onNext(FileUtil.captureScreen(ClassPlayActivity.this, finalBitmap,
                        (UnitUtil.getScreenRealWidth() - rootRl.getWidth()) / 2));
            else
                e.onNext(FileUtil.saveImageToGallery(ClassPlayActivity.this, finalBitmap));
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    ToastHelp.showShort(getString(aBoolean ? R.string.live_capture_success : R.string.live_capture_fail));
                });
    }

    private void showError(boolean isEmptyData) {
        // Both UI updates are posted with runOnUiThread, because downFile's download branch calls
        // showError from an io thread.
        runOnUiThread(() -> player.setNoDataImge());
        player.setClickable(false);
        runOnUiThread(() -> {
            dismissLoading();
            if (isEmptyData) {
                noDataRl.setVisibility(View.VISIBLE);
            } else {
                ToastHelp.showShort(getString(R.string.play_activity_play_error));
            }
        });
    }

    //下载回看文件
    private void downFile(String downJsonUrl) {
        if (TextUtils.isEmpty(downJsonUrl)) {
            return;
        }
        // The file name is the last path segment, e.g. a/b/c.json gives c.json, and the copy under
        // FileUtil.DRAW_PATH is reused when present.
        String fileName = downJsonUrl.substring(downJsonUrl.lastIndexOf("/") + 1);
        File file = new File(FileUtil.DRAW_PATH + fileName);
        if (file.exists()) {
            try {
                Observable.just(FileUtil.DRAW_PATH + fileName)
                        .map(path -> FileUtil.read(path))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(json -> handleData(json));
            } catch (Exception e) {
                e.printStackTrace();
                showError(false);
            }
        } else {
            // On a failed download the empty content is still emitted, so handleData also takes
            // its empty-input branch.
            Observable.create((ObservableOnSubscribe<String>) e -> {
                String content = "";
                try {
                    content = FileUtil.readJsonFromUrl(downJsonUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showError(false);
                }
                // Only non-empty content is written, so a failed download is tried again on the
                // next open.
                if (!TextUtils.isEmpty(content))
                    FileUtil.write(FileUtil.DRAW_PATH, fileName, content);
                e.onNext(content);
            }).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> handleData(json));
        }
    }

    private void handleData(String fileContent) {
        if (TextUtils.isEmpty(fileContent)) {
            showError(false);
            return;
        }
        // Buckets are created before entries are placed, since handleTimeArray only fills buckets
        // that exist.
        generateTimeArray();
        try {
            JSONArray jsonArray = new JSONArray(fileContent);
            JSONArray originalJson = new JSONArray();
            // pptFlag tracks which ppt_id originalJson belongs to. A seen id reuses its stored
            // array and a new id gets a fresh one, so each id maps to one array of its entries in
            // file order, e.g. ids 0,0,1,0 give 0:[1st,2nd,4th] and 1:[3rd].
            int pptFlag = -1;
            firstTime = playInfoBean.getStartTime();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                originalDrawList.add(jsonObject);
                int currentPptId = jsonObject.getInt("ppt_id");
                if (pptDrawMap.containsKey(currentPptId)) {
                    originalJson = pptDrawMap.get(currentPptId);
                    pptFlag = currentPptId;
                }
                if (currentPptId != pptFlag) {
                    originalJson = new JSONArray();
                    pptFlag = currentPptId;
                    pptDrawMap.put(currentPptId, originalJson);
                }
                originalJson.put(jsonObject);
                handleTimeArray(jsonObject);
            }
            // The small player starts only after all three structures are built; its onPrepared
            // starts the ticker.
            player.setUp(playInfoBean.getPlayUrl(), true, "");
            player.startPlayLogic();
        } catch (
                JSONException e) {
            // A malformed file shows the error; entries added before the failure stay in the
            // collections.
            e.printStackTrace();
            HLog.e(TAG, "handleData error:" + e.getMessage());
            showError(false);
        }
    }


    private void getChatInfo(boolean isRefresh) {
        // Initial loads send cursor 0; refreshes send the adapter's oldest message id.
        int msgId = 0;
        if (null != adapter) {
            msgId = adapter.getOldestMsgId();
        }
        Request.getRequestModel().getLiveChatMsg(currentType, classId, isRefresh ? msgId : 0, new ICallBack<BaseResponse<List<LiveChatMsgBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<LiveChatMsgBean>> response) {
                if (response.getCode() == ResponseCode.SUCCESS && null != response.getData()) {
                    // 判断是刷新聊天记录，还是初始化聊天记录获取的聊天记录
                    if (!isRefresh && response.getData().size() == 0) {
                        // An empty first page shows the no-comment view in place of the list. An
                        // empty refresh page instead turns pull-to-refresh off below.
                        noCommentRl.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        return;
                    } else if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (response.getData().size() == 0) {
                        refreshLayout.setEnableRefresh(false);
                        return;
                    }
                    if (null != adapter) {
                        // The page comes newest first and the adapter keeps oldest first, as in the live room.
                        Collections.reverse(response.getData());
                        adapter.refresh(response.getData());
                        // Only the initial load scrolls to the last item.
                        if (!isRefresh && adapter.getItemCount() > 0)
                            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                } else {
                    noCommentRl.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failed initial load leaves the views as they are.
                if (isRefresh) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
    }

    private void checkPermission(String[] permission, int code) {
        // Permissions already held go straight to the action for the code: 100 runs initData and
        // CAPTURE_PERMISSION_CODE captures. Otherwise the system request is made, and the result
        // arrives in onRequestPermissionsResult.
        PermissionUtil.checkPermission(permission, new PermissionUtil.ICheckPermissionCallBack() {
            @Override
            public void onSuccess() {
                if (code == 100) {
                    initData();
                } else if (code == CAPTURE_PERMISSION_CODE) {
                    capture();
                }
            }

            @Override
            public void onFailed() {
                ActivityCompat.requestPermissions(ClassPlayActivity.this, permission, code);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted; an empty grantResults leaves granted true.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (requestCode == 100) {
            if (granted) {
                initData();
            } else {
                // Without the start-up permissions the screen closes.
                finish();
            }
        } else if (requestCode == CAPTURE_PERMISSION_CODE) {

            if (granted) {
                capture();
            } else {
                ToastHelp.showShort(getString(R.string.common_permission));
            }
        }
    }

    private void setDuration() {
        totalTimeTv.setText(TimeUtils.timeFormat(totalPlayTime / 1000));
    }

    private void setCurrentTime() {
        currentTimeTv.setText(TimeUtils.timeFormat(currentPlayTime / 1000));
    }

    private void setSeekBarTime(String time) {
        seekBar.getHintDelegate().setPopTime(time);
    }

    private void setGestureTime(String time) {
        // Builds "current/total" as HTML with two font colors; the total is whole seconds of
        // totalPlayTime.
        String total = TimeUtils.timeFormat(totalPlayTime / 1000);
        StringBuilder builder = new StringBuilder()
                .append("<font color='#FB4B09'>")
                .append(time).append("</font>")
                .append("<font color='#ffffff'>")
                .append("/")
                .append(total).append("</font>");
        gestureTv.setText(Html.fromHtml(builder.toString()));
    }

    private void handleDrawMessage(JSONArray jsonArray) throws JSONException {
        // Dispatches the entries of a bucket in order; the first JSONException stops the loop and
        // reaches the caller.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            handleDrawMessge(jsonObject);
        }
    }

    private void handleDrawMessge(JSONObject jsonObject) throws JSONException {
        // Dispatches one entry by its command and ignores unknown commands. Every coordinate and
        // size is multiplied by proportion before reaching the sketch view, e.g. x 100 becomes
        // about 111.5 at 1.115.
        String command = jsonObject.getString("command");
        if ("mouse".equals(command)) {
            // mouse content holds the pointer's [x, y].
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            SketchPoint point = new SketchPoint();
            float startX = jsonArray.getInt(0) * proportion;
            float startY = jsonArray.getInt(1) * proportion;
            point.setMx(startX);
            point.setMy(startY);
            sketchView.mouseMove(point);
        } else if ("mouseup".equals(command)) {
            sketchView.drawPath(command, null);
        } else if ("pencil".equals(command)) {
            showPath(command, jsonObject, false);
        } else if ("eraser".equals(command)) {
            showPath(command, jsonObject, true);
        } else if ("rect".equals(command) || "circle".equals(command)
                || "triangle".equals(command) || "line".equals(command)
                || "dashed".equals(command) || "arrow".equals(command)
                || "rect-fill".equals(command) || "circle-fill".equals(command)
                || "triangle-fill".equals(command)) {
            showGraphical(command, jsonObject);
        } else if ("text".equals(command)) {
            // content: 文本, x, y
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            String content = jsonArray.getString(0);
            float startX = jsonArray.getInt(1) * proportion;
            float stY = jsonArray.getInt(2) * proportion;
            SketchPoint point = new SketchPoint();
            point.setMx(startX);
            point.setMy(stY);
            sketchView.drawText(point, content);
        } else if ("clear".equals(command)) {
            sketchView.erase();
        } else if ("setstyle".equals(command)) {
            // setstyle applies the color, then the stroke width to both pencil and eraser, then
            // the text size, then the slide index.
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            sketchView.setStrokeColor(Color.parseColor(jsonArray.getString(0)));
            /*
            0:颜色  1:笔触  2:文本   3:改变ppt
             */
            sketchView.setSize((int) (jsonArray.getInt(1) * proportion), "pencil");
            sketchView.setSize((int) (jsonArray.getInt(1) * proportion), "eraser");
            // The text size may arrive as a String or an Integer; any other type leaves it
            // unchanged.
            if (jsonArray.get(2) instanceof String) {
                setTextSize((int) (Integer.parseInt((String) jsonArray.get(2)) * proportion));
            } else if (jsonArray.get(2) instanceof Integer) {
                setTextSize((int) (jsonArray.getInt(2) * proportion));
            }
            int changePPtId = jsonArray.getInt(3);
            // The same slide means style only; a new index loads that slide and rebuilds the board
            // through checkDraw.
            if (currentPPt == changePPtId) {
                return;
            }
            currentPPt = changePPtId;
            switchPPt();
        }
    }

    private void switchPPt() {
        List<LiveInfoBean.PptInfo> pptList = playInfoBean.getPpt();
        // currentPPt is used as a list index, so only indexes below the list size load; a larger
        // one keeps the old slide and skips the rebuild.
        if (null != pptList && pptList.size() > currentPPt) {
            // The current image is the placeholder, so the old slide stays visible while the new
            // one loads.
            Glide.with(this)
                    .load(pptList.get(currentPPt).getPath())
                    .placeholder(whiteBoardIv.getDrawable())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(pptWidth, pptHeight)
                    .into(whiteBoardIv);
            checkDraw();
        }
    }

    private void showPath(String command, JSONObject jsonObject, boolean isEraser) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            // The stroke type is set before the point, so the same drawPath call paints or erases.
            // Content is [x, y]; a bad entry is logged and skipped.
            sketchView.setStrokeType(isEraser ? "eraser" : "pencil");
            float startX = jsonArray.getInt(0) * proportion;
            float startY = jsonArray.getInt(1) * proportion;
            SketchPoint point = new SketchPoint();
            point.setMx(startX);
            point.setMy(startY);
            sketchView.drawPath(command, point);
        } catch (Exception e) {
            HLog.e(TAG, command + " error:" + e.getMessage());
        }
    }

    private void showGraphical(String command, JSONObject jsonObject) {
        try {
            // Content is [startX, startY, stopX, stopY], and the command names the shape; short or
            // malformed content is logged and skipped.
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            float startX = jsonArray.getInt(0) * proportion;
            float startY = jsonArray.getInt(1) * proportion;
            float stopX = jsonArray.getInt(2) * proportion;
            float stopY = jsonArray.getInt(3) * proportion;
            SketchPoint point = new SketchPoint();
            point.setMx(startX);
            point.setMy(startY);
            SketchPoint point1 = new SketchPoint();
            point1.setMx(stopX);
            point1.setMy(stopY);
            sketchView.drawGraphical(command, point, point1);

        } catch (Exception e) {
            HLog.e(TAG, command + " error:" + e.getMessage());
        }
    }

    private void setTextSize(int textSize) {
        sketchView.setTextSize(textSize);
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        // Fires for either player. startDraw rebuilds the board and starts ticking; the seek bar
        // maximum and the total label come from videoPlayer.getDuration().
        dismissLoading();
        startDraw();
        totalPlayTime = videoPlayer.getDuration();
        seekBar.setMax(totalPlayTime);
        setDuration();
    }

    @Override
    public void onInfo(int what, int extra) {
        // 701 shows loading, stops drawing and sets isBufferPause. 702 restarts only if that flag
        // is set, so a 702 without a prior 701 changes nothing.
        if (what == 701) {
            loadingV.setVisibility(View.VISIBLE);
            isBufferPause = true;
            stopDraw();
        } else if (what == 702) {
            if (isBufferPause) {
                loadingV.setVisibility(View.GONE);
                isBufferPause = false;
                startDraw();
            }
        }
    }

    @Override
    public void onPlayError(String url, Object... objects) {
        HLog.e(TAG, "onPlayError");
        dismissLoading();
        stopDraw();
        ToastHelp.showShort(getString(R.string.play_activity_play_error));
    }

    @Override
    public void onComplete(String url, Object... objects) {
        stopDraw();
        if (currentType == 1) {
            // Reports the whole recording length, endTime - startTime, not the position; e.g.
            // 3,600,000 is sent as "3600".
            sendLookBackTime(playInfoBean.getEndTime() - playInfoBean.getStartTime());
        }

        // Reset, so a skip after completion falls back to 0 when the player reports 0.
        currentPlayTime = 0;
        if (playType == PLAY_TYPE_DRAW) {
            replayRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSeekComplete() {
        // A seek that ends during buffering or while paused leaves drawing stopped until
        // buffering ends or play resumes.
        if (!isBufferPause && !isStop) {
            startDraw();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onVideoSpeedGesture(MotionEvent e1, MotionEvent e2, float v1, float v2) {
        // Drawing stops for the swipe; the seek in onVideoSpeedEnd restarts it through
        // onSeekComplete.
        stopDraw();
        float startX = e1.getX();
        float endX = e2.getX();
        if (endX > startX) {
            gestureIv.setImageResource(R.mipmap.ic_fast_forward);
        } else {
            gestureIv.setImageResource(R.mipmap.ic_fast_backward);
        }
        // downTime holds the position when the swipe began and is cleared by onVideoSpeedEnd, so
        // each call in one swipe measures from the same base.
        if (downTime == 0) {
            downTime = currentPlayTime;
        }
        float scaleRatio;
        if (playType == PLAY_TYPE_DRAW) {
            // Both operands are int, so the ratio is whole ms per pixel. For example, 3,600,000 /
            // 1440 = 2500, and a 100 px swipe right from 60,000 ms targets 310,000 ms, clamped to
            // 0..totalPlayTime below.
            scaleRatio = totalPlayTime / leftFl.getWidth();
        } else {
            scaleRatio = totalPlayTime / rootRl.getWidth();
        }
        playTime = (int) (downTime + (endX - startX) * scaleRatio);
        if (playTime < 0) {
            playTime = 0;
        }
        if (playTime > totalPlayTime) {
            playTime = totalPlayTime;
        }
        setGestureTime(TimeUtils.timeFormat(playTime / 1000));
        gestureRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSingleTapGesture(MotionEvent e) {
        // Shows the controls; the handler schedules their hide 3 s later.
        handler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_MANTLE);
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    private long downTime;

    @Override
    public void onVideoSpeedEnd(MotionEvent e) {
        // Applies the swipe target to the active player and the bar.
        gestureRl.setVisibility(View.GONE);
        downTime = 0;
        if (playType == PLAY_TYPE_DRAW) {
            player.seekTo(playTime);
        } else if (playType == PLAY_TYPE_VIDEO) {
            videoPlayer.seekTo(playTime);
        }
        seekBar.setProgress(playTime);
    }

    /**
     * Finds the draw entry for an absolute time in draw_time units: the last entry whose draw_time
     * is not after currentTime. drawList must be sorted by draw_time ascending. Example with times
     * 10, 20, 30, 40: currentTime 25 gives the entry at 20, 45 the entry at 40. A time before the
     * first entry, or an empty list, yields null.
     */
    public static JSONObject binarysearchKey(List<JSONObject> drawList, long currentTime) {
        JSONObject key = null;
        try {
            int low = 0;
            int high = drawList.size() - 1;
            while (low <= high) {
                int mid = (high + low) / 2;
                JSONObject midJson = drawList.get(mid);
                long midTime = Long.parseLong(midJson.getString("draw_time"));
                if (currentTime < midTime) {
                    high = mid - 1;
                } else {
                    // Each entry at or before the target is remembered before searching right, so
                    // the loop ends holding the last one. A draw_time that does not parse is
                    // printed, and the best match so far is returned.
                    key = midJson;
                    low = mid + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    private void sendLookBackTime(long time) {
        // Sends whole seconds as a string, e.g. 125,400 ms gives "125"; both outcomes are ignored.
        Request.getRequestModel().sendLookBackTime(classId, time / 1000 + "", new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    PopupWindow popupWindow;

    private void showPop() {
        // Hides the skip and capture buttons while the speed list is open, and cancels the
        // auto-hide, whose handler would close the list.
        backwardIv.setVisibility(View.GONE);
        forwardIv.setVisibility(View.GONE);
        captureIv.setVisibility(View.GONE);
        handler.removeMessages(HANDLER_MESSAGE_HIDE_MANTLE);
        initPop();
        // Placed under the speed label, shifted 15 dp left and 5 dp up.
        popupWindow.showAsDropDown(speakTv, (int) UnitUtil.dp2px(-15), (int) UnitUtil.dp2px(-5));
    }

    private void dismissPop() {
        // Runs both when the popup closes and on each auto-hide. It restores the three buttons and
        // schedules another hide.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        backwardIv.setVisibility(View.VISIBLE);
        forwardIv.setVisibility(View.VISIBLE);
        captureIv.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE_MANTLE, HIDE_UI_TIME);
    }

    private void initPop() {
        // A fresh popup and content view are built on every open.
        if (popupWindow != null) {
            popupWindow = null;
        }
        View view = View.inflate(this, R.layout.view_speek_list_pop, null);
        popupWindow = new BasePopupWindow(this, (int) UnitUtil.dp2px(70), (int) UnitUtil.dp2px(200));
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            dismissPop();
        });
        // Each option calls setSpeed with its factor.
        view.findViewById(R.id.tv_speek_0_8).setOnClickListener(v -> setSpeed(0.8f));
        view.findViewById(R.id.tv_speek_1).setOnClickListener(v -> setSpeed(1f));
        view.findViewById(R.id.tv_speek_1_25).setOnClickListener(v -> setSpeed(1.25f));
        view.findViewById(R.id.tv_speek_1_5).setOnClickListener(v -> setSpeed(1.5f));
        view.findViewById(R.id.tv_speek_2).setOnClickListener(v -> setSpeed(2.0f));
    }

    private void setSpeed(float speed) {
        // The bucket width scales with speed while the ticker stays at 50 ms, so each tick
        // consumes speed × 50 draw-time units: 0.8 gives 40, 1.25 gives 62 (the cast drops .5),
        // and 2 gives 100. Draw mode regroups all entries into the new buckets before the speed
        // change, and startDraw rebuilds the board.
        stopDraw();
        HANDLE_DATA_BASE = (int) (50 * speed);
        dismissPop();
        speakTv.setText(speed + "x");
        if (playType == PLAY_TYPE_VIDEO) {
            videoPlayer.setSpeedPlaying(speed, true);
        } else {
            generateTimeArray();
            handleTimeArray();
            player.setSpeedPlaying(speed, true);
        }
        startDraw();
    }

    private void generateTimeArray() {
        timeDrawMap.clear();
        // One empty bucket per HANDLE_DATA_BASE of recording length, e.g. 3,600,000 / 50 = 72,000
        // buckets, 0 to 71,999. Clearing first drops the previous grouping.
        int count = ((int) (playInfoBean.getEndTime() - playInfoBean.getStartTime())) / (HANDLE_DATA_BASE);
        for (int j = 0; j < count; j++) {
            timeDrawMap.put(j, new JSONArray());
        }
    }

    private void handleTimeArray() {
        try {
            // Regroups every stored entry; the first bad entry stops the pass, and the remaining
            // entries stay unplaced.
            for (int i = 0; i < originalDrawList.size(); i++) {
                handleTimeArray(originalDrawList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleTimeArray(JSONObject jsonObject) throws JSONException {
        // The + 1000 shifts every entry 1000 units later: an offset of 4,000 at width 50 lands in
        // bucket 100 rather than 80. Entries that fall outside the created buckets are dropped.
        int location = (int) ((Long.parseLong(jsonObject.getString("draw_time")) - firstTime + 1000) / HANDLE_DATA_BASE);
        JSONArray timeDrawArray = timeDrawMap.get(location);
        if (null != timeDrawArray) {
            timeDrawArray.put(jsonObject);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_play;
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }
}
