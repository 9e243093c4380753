/*
 * Runs a live classroom screen. Once the startup permissions pass, it loads room info over HTTP,
 * then fetches a channel token, starts the web socket service and, for status 2 or 4, joins the
 * video channel. The first decoded remote stream is then shown in a small pane. Socket traffic
 * arrives as EventBus BaseEvents and is parsed in handleDrawMessage, which either draws on the
 * SketchView of the current slide or posts Messages to the main-looper handler that updates chat,
 * mute state, quizzes and praise dialogs. The fields status, currentPPt, currentSketchView, the
 * three mute flags and isReconnect are shared by all these paths. A socket close or a
 * "startlesson" command tears down video and slide state and restarts the chain from
 * getLiveRoomInfo.
 */
package com.renvelio.mfb.course.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.LiveChatAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.LiveChatMsgBean;
import com.renvelio.mfb.course.bean.LiveInfoBean;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.service.WebSocketClient;
import com.renvelio.mfb.course.utils.DeviceUtil;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.HLog;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.PermissionUtil;
import com.renvelio.mfb.course.utils.RomUtils;
import com.renvelio.mfb.course.utils.StatusBarUtil;
import com.renvelio.mfb.course.utils.TimeUtils;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.utils.agora.AgoraUtil;
import com.renvelio.mfb.course.utils.agora.EventHandler;
import com.renvelio.mfb.course.utils.softkey.SoftKeyboardUtils;
import com.renvelio.mfb.course.widget.ChoiceQuestionView;
import com.renvelio.mfb.course.widget.SmartreRefreshHeaderView;
import com.renvelio.mfb.course.widget.dialog.LiveAnswerDialog;
import com.renvelio.mfb.course.widget.player.ClassVideoPlayer;
import com.renvelio.mfb.course.widget.player.GenseePlayerListener;
import com.renvelio.mfb.course.widget.player.GestureFramLayout;
import com.renvelio.mfb.course.widget.player.IPlayerListener;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.view.SketchView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：直播间
 * <p>
 */

public class ClassLiveActivity extends BaseActivity implements EventHandler, View.OnClickListener, IPlayerListener, GenseePlayerListener {

    /**
     * Used both as the log tag and as the fragment tag by which an open LiveAnswerDialog is found
     * and dismissed before a new one is shown.
     */
    final static String TAG = "LiveActivity";
    private RelativeLayout rootRl, mantleRl, noCommentRl, inputRl, inputRlBg, playerMantleRl;
    private GestureFramLayout playerRl;
    private FrameLayout videoMaxFl, videoMinFl, videoMinParentFl, liveFl, leftFl;
    private SmartRefreshLayout mRefresh;
    private LinearLayoutManager manager;
    private RecyclerView recyclerView;
    private LinearLayout rightLl;
    private TextView titleTv, tiemTv, speakTv, sendTv, countTv, playerTitleTv;
    private ImageView statusIv, captureIv, playerBackIv,playerStatusIv;
    private EditText inputEt;
    private View loadView,view;
    private ChoiceQuestionView choiceQuestionView;
    private LiveChatAdapter adapter;
    /**
     * classId and currentType are read from the intent and are both rewritten by a "startlesson"
     * command. lessonType 3 turns on the 20-character chat limit and its counter.
     */
    private int classId, currentType, lessonType;
    private String title, agoraToken;
    /**
     * Room status, filled from the HTTP room info and later from socket "actions" commands.
     * setLiveStaus maps it to the status icon and video teardown.
     */
    private int status;
    /**
     * haveComment mirrors whether the chat list has entries and picks list or placeholder in
     * switchOption. isBufferPause is set only by the player's buffering info callback.
     */
    private boolean haveComment,isBufferPause;
    private LiveInfoBean liveInfoBean;
    /**
     * Index of the slide on screen; -1 means none. switchPPt ignores a request for the index
     * already shown, so resetting this to -1 forces the next request to redraw.
     */
    private int currentPPt = -1;
    /**
     * Kept parallel with sketchViews: index i in both lists belongs to slide i, because
     * initWhiteBoard adds one of each per slide in the same loop.
     */
    private List<ImageView> pptViews = new ArrayList<>();
    private List<SketchView> sketchViews = new ArrayList<>();
    /**
     * Set by switchPPt. Every drawing, undo, clear and style command from the socket acts on this
     * view only.
     */
    private SketchView currentSketchView;
    /**
     * Elapsed live time in the unit TimeUtils.timeFormat expects. It is seeded once from room info
     * and advanced by one on each handler tick.
     */
    private long liveTime;
    private Gson gson;
    /**
     * Factor from server whiteboard coordinates to pixels of the slide area, derived in initView.
     * Every coordinate and size in drawing commands is multiplied by it.
     */
    private float proportion;
    /**
     * Message codes for the main-looper handler. The socket parser and click handlers send these
     * instead of touching views directly in several places.
     */
    private final int HANDLER_MESSAGE_SHOW_MANTLE = 100;
    private final int HANDLER_MESSAGE_HIDE_MANTLE = 101;
    private final int HANDLER_MESSAGE_CAPTURE = 102;
    private final int HANDLER_MESSAGE_LIVE_TIME = 103;
    private final int HANDLER_MESSAGE_LIVE_QUESTION = 104;
    private final int HANDLER_MESSAGE_LIVE_PRIASE = 105;
    private final int HANDLER_MESSAGE_LIVE_SENDMSG = 106;
    private final int HANDLER_MESSAGE_LIVE_DELETE_MSG = 107;
    private final int HANDLER_MESSAGE_LIVE_BLACK = 108;
    private final int HANDLER_MESSAGE_LIVE_UNBLACK = 109;
    private final int HANDLER_MESSAGE_LIVE_CHANGE_PPT = 110;
    private final int HANDLER_MESSAGE_LIVE_PING = 111;
    private final int HANDLER_MESSAGE_LIVE_HIDE_PRIASE = 112;
    private ClassVideoPlayer player;
    private int pptWidth, pptHeight;
    /**
     * Checked at startup with request code 100 and again before each screenshot with
     * CAPTURE_PERMISSION_CODE. onRequestPermissionsResult dispatches on that code.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final int CAPTURE_PERMISSION_CODE = 101;
    /**
     * Three independent mute flags: isBlack for the current user, roomIsBlack and lessonIsBlack
     * for everyone. The speak button is enabled only while all three are false.
     */
    private boolean isBlack = false, roomIsBlack = false, lessonIsBlack = false;

    /**
     * Runs on the main looper. The live timer and the ping loop reschedule themselves here, and
     * destroy stops both by removing all callbacks and messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each show also queues a hide 3 s later, so the overlay closes by itself unless
                // the user hides it sooner.
                case HANDLER_MESSAGE_SHOW_MANTLE:
                    mantleRl.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_HIDE_MANTLE, 3000);
                    break;
                case HANDLER_MESSAGE_HIDE_MANTLE:
                    mantleRl.setVisibility(View.GONE);
                    // Removing queued hides lets a manual hide cancel the pending auto-hide, so
                    // the next show starts a full fresh 3 s.
                    handler.removeMessages(HANDLER_MESSAGE_HIDE_MANTLE);
                    break;
                case HANDLER_MESSAGE_CAPTURE:
                    // The screenshot goes through the permission check first; it is actually taken
                    // in onSuccess, or in onRequestPermissionsResult once access is granted.
                    checkPermission(CAPTURE_PERMISSION_CODE);
                    break;
                // Shows the current value, then increments and reschedules in 1 s. With liveTime
                // 65, the label gets TimeUtils.timeFormat(65) and the next tick shows 66.
                case HANDLER_MESSAGE_LIVE_TIME:
                    tiemTv.setText(TimeUtils.timeFormat(liveTime));
                    liveTime++;
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_LIVE_TIME, 1000);
                    break;
                // An action of "Y" swaps the chat area for the choice view and loads the question
                // id and type into it. Any other action, including a missing one, restores the
                // chat area.
                case HANDLER_MESSAGE_LIVE_QUESTION: {
                    Bundle data = msg.getData();
                    String action = data.getString("action");
                    int questionId = data.getInt("question");
                    int type = data.getInt("type");
                    if ("Y".equals(action)) {
                        switchOption(true);
                        choiceQuestionView.setQuestionId(questionId);
                        choiceQuestionView.setType(type);
                    } else {
                        switchOption(false);
                    }
                    break;
                }
                // Any LiveAnswerDialog already showing under TAG is dismissed first, so only one
                // is visible. The new one is closed by a queued hide message 3 s later.
                case HANDLER_MESSAGE_LIVE_PRIASE: {
                    if (msg.obj == null)
                        return;
                    boolean isPraise = (Boolean) msg.obj;
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                    if (fragment instanceof LiveAnswerDialog)
                        ((LiveAnswerDialog) fragment).dismiss();
                    new LiveAnswerDialog().init(isPraise).setTouchCancelable(true).show(getSupportFragmentManager(), TAG);
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_LIVE_HIDE_PRIASE, 3000);
                    break;
                }
                // The first arriving message flips the panel from the empty placeholder to the
                // list. The list then scrolls to the newly appended last item.
                case HANDLER_MESSAGE_LIVE_SENDMSG:
                    if (adapter != null) {
                        if (!haveComment) {
                            haveComment = true;
                            setCommentResult(true);
                        }
                        adapter.appendMessage((LiveChatMsgBean) msg.obj);
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                    break;
                // The message id travels in arg1. When removal empties the list, the placeholder
                // comes back and haveComment is cleared.
                case HANDLER_MESSAGE_LIVE_DELETE_MSG:
                    if (adapter != null) {
                        adapter.removeMessage(msg.arg1);
                        if (adapter.getItemCount() == 0) {
                            haveComment = false;
                            setCommentResult(false);
                        }
                    }
                    break;
                // Always disables the speak button. The text is the personal-mute string only when
                // neither room nor lesson is muted, otherwise the all-muted string.
                case HANDLER_MESSAGE_LIVE_BLACK:
                    speakTv.setEnabled(false);
                    if (!roomIsBlack && !lessonIsBlack)
                        speakTv.setText(getString(R.string.live_activity_speak_black));
                    else
                        speakTv.setText(getString(R.string.live_activity_speak_black_all));
                    break;
                // Re-evaluates every flag in the order lesson, room, personal, so lifting one mute
                // leaves the button disabled while another holds. Only with all three false does
                // the hint return and the button enable.
                case HANDLER_MESSAGE_LIVE_UNBLACK:
                    if (lessonIsBlack) {
                        speakTv.setText(getString(R.string.live_activity_speak_black_all));
                        speakTv.setEnabled(false);
                    } else if (roomIsBlack) {
                        speakTv.setText(getString(R.string.live_activity_speak_black_all));
                        speakTv.setEnabled(false);
                    } else if (isBlack) {
                        speakTv.setText(getString(R.string.live_activity_speak_black));
                        speakTv.setEnabled(false);
                    } else {
                        speakTv.setText(getString(R.string.live_activity_speak_hint));
                        speakTv.setEnabled(true);
                    }
                    break;
                // Sends a ping and queues the next one 30 s later. The "login" reply removes any
                // queued ping before starting, which keeps a single loop after reconnects.
                case HANDLER_MESSAGE_LIVE_PING:
                    sendSocketPing();
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_LIVE_PING, 30000);
                    break;
                case HANDLER_MESSAGE_LIVE_HIDE_PRIASE: {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                    if (fragment instanceof LiveAnswerDialog)
                        ((LiveAnswerDialog) fragment).dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The extra keys "classId", "type" and "lessonType" must match the ones read back in initData.
     */
    public static void startActivity(Activity activity, int classId, int classTimeType, int lessonType) {
        Intent intent = new Intent(activity, ClassLiveActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("type", classTimeType);
        intent.putExtra("lessonType", lessonType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected void onCreate() {
        EventBus.getDefault().register(this);
        AgoraUtil.getInstance().registerEventHandler(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initPlayer();
        initEditChangeListener();
        checkPermission(100);
    }

    @Override
    protected void destroy() {
        AgoraUtil.getInstance().leaveChannel();
        AgoraUtil.getInstance().removeEventHandler(this);
        EventBus.getDefault().unregister(this);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        GSYVideoManager.releaseAllVideos();
        WebSocketClient.getInstance().doStopService();
        BaseEvent<String> event = new BaseEvent<>();
        event.setFlag("liveLoadPage");
        EventBus.getDefault().post(event);
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }

    /**
     * Binds views and sizes the layout from the real screen height. The root is 16:9, the slide
     * area on the left is 4:3, the right column takes the remaining width, and the small video
     * pane is 16:9 of that column. With a height of 1080 this gives 1920, 1440, 480 and 270
     * pixels.
     */
    private void initView() {
        rootRl = findViewById(R.id.fl_live_root);
        videoMaxFl = findViewById(R.id.fl_live_max_container);
        videoMinFl = findViewById(R.id.fl_live_min_container);
        videoMinParentFl = findViewById(R.id.fl_live_min_container_p);
        videoMinFl.setOnClickListener(this);
        videoMaxFl.setOnClickListener(this);
        noCommentRl = findViewById(R.id.rl_live_no_comment);
        leftFl = findViewById(R.id.fl_live_left);
        liveFl = findViewById(R.id.fl_live);
        leftFl.setOnClickListener(this);
        statusIv = findViewById(R.id.iv_live_status);
        rightLl = findViewById(R.id.ll_live_right);
        mRefresh = findViewById(R.id.srl_liv);
        mRefresh.setEnableRefresh(true);
        mRefresh.setRefreshHeader(new SmartreRefreshHeaderView(this));
        // Pulling down loads older messages, before the oldest one shown, through
        // getChatInfo(true).
        mRefresh.setOnRefreshListener(refreshLayout -> getChatInfo(true));
        recyclerView = findViewById(R.id.rv_live);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        speakTv = findViewById(R.id.tv_live_speak);
        speakTv.setOnClickListener(this);
        view=findViewById(R.id.view);

        adapter = new LiveChatAdapter(this);
        recyclerView.setAdapter(adapter);
        choiceQuestionView = findViewById(R.id.cqv_live_answer);
        // The choice view's submit button hands the chosen answer string to sendOption.
        choiceQuestionView.setSubmitBtnClickListener(s -> sendOption(s));

        inputRl = findViewById(R.id.rl_live_input);

        // When RomUtils.isEmui() and StatusBarUtil.hasNotchHw both report true, the input bar is
        // pushed right by the status bar height.
        if (RomUtils.isEmui() && StatusBarUtil.hasNotchHw(ClassLiveActivity.this)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputRl.getLayoutParams();
            layoutParams.leftMargin = StatusBarUtil.getStatusBarHeight(ClassLiveActivity.this);
            inputRl.setLayoutParams(layoutParams);
        }

        inputRlBg = findViewById(R.id.rl_live_input_bg);
        countTv = findViewById(R.id.tv_live_input);
        sendTv = findViewById(R.id.tv_live_input_btn);
        inputEt = findViewById(R.id.et_live_input);
        sendTv.setOnClickListener(this);
        inputRlBg.setOnClickListener(this);
        findViewById(R.id.iv_live_back).setOnClickListener(view -> finish());

        mantleRl = findViewById(R.id.rl_live_mantle);
        titleTv = findViewById(R.id.tv_live_title);
        captureIv = findViewById(R.id.iv_live_capture);
        tiemTv = findViewById(R.id.tv_live_time);
        mantleRl.setVisibility(View.GONE);
        mantleRl.setOnClickListener(this);

        captureIv.setOnClickListener(this);

        // The screen starts with the chat area and the input bar hidden until the speak button is
        // pressed.
        switchOption(false);
        showInput(false);

        int windowHeight = UnitUtil.getScreenRealHeight();
        RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) rootRl.getLayoutParams();

        rootLayoutParams.height = windowHeight;

        // The root width is also used for the large video container, so an enlarged video covers
        // the whole 16:9 root.
        int rightTotalW = rootLayoutParams.width = windowHeight * 16 / 9;

        rootRl.setLayoutParams(rootLayoutParams);

        RelativeLayout.LayoutParams videoMaxLayoutParams = (RelativeLayout.LayoutParams) videoMaxFl.getLayoutParams();

        videoMaxLayoutParams.height = windowHeight;

        videoMaxLayoutParams.width = rightTotalW;
        videoMaxFl.setLayoutParams(videoMaxLayoutParams);

        RelativeLayout.LayoutParams liveLayoutParams = (RelativeLayout.LayoutParams) leftFl.getLayoutParams();

        liveLayoutParams.height = windowHeight;

        liveLayoutParams.width = windowHeight * 4 / 3;

        leftFl.setLayoutParams(liveLayoutParams);

        // With a slide area 1440 wide, proportion is 1440 / 1292 ≈ 1.1146, so a server x of 646
        // maps to about 720 pixels.
        proportion = liveLayoutParams.width / 1292f;

        pptHeight = liveLayoutParams.height;
        pptWidth = liveLayoutParams.width;

        // Right column width is root width minus slide width; with 1920 and 1440 that leaves 480.
        int rightLw = rootLayoutParams.width - liveLayoutParams.width;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightLl.getLayoutParams();
        layoutParams.width = rightLw;
        layoutParams.height = windowHeight;
        rightLl.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams videoMLayoutParams = (LinearLayout.LayoutParams) videoMinParentFl.getLayoutParams();
        // The small video pane keeps 16:9 inside the right column; 480 wide gives 270 high.
        videoMLayoutParams.height = rightLw * 9 / 16;
        videoMLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoMinParentFl.setLayoutParams(videoMLayoutParams);

        gson = new Gson();
        playerRl=findViewById(R.id.rl_live_player);
        // The gesture layout reports touches on the pre-class player back to this activity; onDown
        // uses that to pause playback.
        playerRl.setGenseePlayerListener(ClassLiveActivity.this);

        player=findViewById(R.id.cvp_live_player);

        playerMantleRl=findViewById(R.id.rl_live_player_mantle);
        playerBackIv=findViewById(R.id.iv_live_player_back);
        playerTitleTv=findViewById(R.id.tv_live_player_title);
        playerStatusIv=findViewById(R.id.iv_live_player_status);

        playerStatusIv.setOnClickListener(this);
        playerBackIv.setOnClickListener(view1->{
            finish();
        });
        loadView=findViewById(R.id.loading);
    }

    /**
     * The pre-class video loops and does not react to clicks itself. Pausing and resuming go
     * through onDown and the overlay's status icon.
     */
    private void initPlayer() {
        player.setPlayerListener(this);
        player.setClickable(false);
        player.setLooping(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Missing extras fall back to -1 for classId and type and to 1 for lessonType.
        if (getIntent() != null) {
            classId = getIntent().getIntExtra("classId", -1);
            currentType = getIntent().getIntExtra("type", -1);
            lessonType = getIntent().getIntExtra("lessonType", 1);
        }

        // lessonType 3 shows the remaining-character counter and caps input at 20 characters with
        // an InputFilter.
        if (lessonType == 3) {
            countTv.setVisibility(View.VISIBLE);
            // 限制最多输入20个字
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            inputEt.setFilters(filters);
        }

        // A false argument means a full load: title, status, mute flags, timer, token and socket.
        getLiveRoomInfo(false);
    }

    private void initEditChangeListener() {
        inputEt.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before the change for the length check in afterTextChanged.
            CharSequence temp;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = inputEt.getSelectionStart();
                selectionEnd = inputEt.getSelectionEnd();
                // For lessonType 3, text longer than 20 has the character before the cursor
                // removed and is written back with the cursor restored. Otherwise the counter
                // shows what remains; 7 typed characters show "13".
                if (lessonType == 3) {
                    if (temp.length() > 20) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        inputEt.setText(s);
                        inputEt.setSelection(tempSelection);
                    } else {
                        countTv.setText(20 - s.length() + "");
                    }
                }
                // Send is enabled and white only while there is text. After a successful send
                // clears the field, it turns grey and disabled again.
                if (s.length() > 0) {
                    sendTv.setEnabled(true);
                    sendTv.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                } else {
                    sendTv.setEnabled(false);
                    sendTv.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        });
    }

    /**
     * Adds an ImageView and a hidden SketchView on top of it to liveFl for each slide. Until
     * switchPPt runs, every slide image stays visible and stacked in the slide area.
     */
    private void initWhiteBoard(boolean isRefresh) {
        List<LiveInfoBean.PptInfo> ppt = liveInfoBean.getPpt();
        if (ppt != null && ppt.size() > 0) {
            for (LiveInfoBean.PptInfo info : ppt) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                liveFl.addView(imageView);
                Glide.with(ClassLiveActivity.this).load(info.getPath()).into(imageView);
                pptViews.add(imageView);
                SketchView sketchView = new SketchView(this);
                // A fully transparent background lets the slide image show through the drawing
                // layer.
                sketchView.getBackground().setAlpha(0);
                liveFl.addView(sketchView);
                sketchView.setVisibility(View.GONE);
                FrameLayout.LayoutParams photoLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

                photoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                photoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.setLayoutParams(photoLayoutParams);

                FrameLayout.LayoutParams sketchLayoutParams = (FrameLayout.LayoutParams) sketchView.getLayoutParams();
                sketchLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                sketchLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                sketchView.setLayoutParams(sketchLayoutParams);

                sketchViews.add(sketchView);
            }
        }

        // Used when slides are rebuilt after a socket "actions" command. The socket is already
        // open then, so the current slide index can be requested right away.
        if (isRefresh)
            getCurrentPPt();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The status icon on the player overlay hides the overlay and resumes the pre-class
            // video that onDown paused.
            case R.id.iv_live_player_status:
                playerMantleRl.setVisibility(View.GONE);
                player.onVideoResume();
                break;
            // Tapping the slide area shows the title overlay, which hides itself after 3 s.
            case R.id.fl_live_left:
                handler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_MANTLE);
                break;
            // Tapping the enlarged video moves it back into the small pane; tapping the small pane
            // enlarges it.
            case R.id.fl_live_max_container:
                changeVideo(false);
                break;
            case R.id.fl_live_min_container:
                changeVideo(true);
                break;
            // The input bar closes first; sendChatMsg still reads the text from inputEt, which
            // hiding does not clear.
            case R.id.tv_live_input_btn:
                showInput(false);
                sendChatMsg();
                break;
            case R.id.tv_live_speak:
                showInput(true);
                break;
            case R.id.rl_live_input_bg:
                showInput(false);
                break;
            case R.id.rl_live_mantle:
                handler.sendEmptyMessage(HANDLER_MESSAGE_HIDE_MANTLE);
                break;
            // The overlay is hidden and the capture starts 1 s later, so the overlay is already
            // gone from the screen when it is captured.
            case R.id.iv_live_capture:
                handler.sendEmptyMessage(HANDLER_MESSAGE_HIDE_MANTLE);
                handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CAPTURE, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * The teacher video is read separately from the TextureView in the small pane.
     * FileUtil.captureScreen then runs on an io thread with a horizontal offset of (screen width −
     * root width) / 2; a 2340 wide screen with a 1920 root gives 210. The result toast is shown on
     * the main thread.
     */
    private void capture() {
        Bitmap videoBitmap = null;
        try {
            // When the pane is empty or its child cannot be read, videoBitmap stays null and the
            // capture still runs without it.
            TextureView textureView = (TextureView) videoMinFl.getChildAt(0);
            if (textureView != null)
                videoBitmap = textureView.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap finalVideoBitmap = videoBitmap;
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitter.onNext(FileUtil.captureScreen(ClassLiveActivity.this, finalVideoBitmap, (UnitUtil.getScreenRealWidth() - rootRl.getWidth()) / 2))).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> ToastHelp.showShort(getString(aBoolean ? R.string.live_capture_success : R.string.live_capture_fail)));
    }

    /**
     * Granted permissions lead to initData for code 100 or to capture for CAPTURE_PERMISSION_CODE.
     * Otherwise the same code is used to request them, so onRequestPermissionsResult can resume
     * the same action.
     */
    private void checkPermission(int code) {
        PermissionUtil.checkPermission(permissions, new PermissionUtil.ICheckPermissionCallBack() {
            @Override
            public void onSuccess() {
                if (code == 100)
                    initData();
                else if (code == CAPTURE_PERMISSION_CODE)
                    capture();
            }

            @Override
            public void onFailed() {
                ActivityCompat.requestPermissions(ClassLiveActivity.this, permissions, code);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean mGranted = true;

        // An empty result array leaves mGranted true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mGranted = false;
                break;
            }
        }

        // A denied startup request closes the screen, since no data has been loaded yet. A denied
        // capture request only shows a toast.
        if (requestCode == 100) {
            if (mGranted)
                initData();
            else
                finish();
        } else if (requestCode == CAPTURE_PERMISSION_CODE) {
            if (mGranted)
                capture();
            else
                ToastHelp.showShort(getString(R.string.common_permission));
        }
    }

    /**
     * 显示输入框
     *
     * @param show
     */
    private void showInput(boolean show) {
        // Showing focuses the field and opens the soft keyboard; hiding also closes the keyboard.
        if (show) {
            inputRl.setVisibility(View.VISIBLE);
            inputRlBg.setVisibility(View.VISIBLE);
            inputEt.requestFocus();
            SoftKeyboardUtils.showSoftKeyboard(this, inputEt);
        } else {
            inputRl.setVisibility(View.GONE);
            inputRlBg.setVisibility(View.GONE);
            SoftKeyboardUtils.hideSoftKeyboard(this, inputEt);
        }
    }

    /**
     * 切换聊天和问答
     *
     * @param isOption
     */
    private void switchOption(boolean isOption) {
        // Quiz mode hides the chat list, placeholder, speak button and divider. Leaving it
        // restores either the list or the placeholder, depending on haveComment.
        if (isOption) {
            mRefresh.setVisibility(View.GONE);
            noCommentRl.setVisibility(View.GONE);
            speakTv.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            choiceQuestionView.setVisibility(View.VISIBLE);
        } else {
            if (haveComment) {
                noCommentRl.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
            } else {
                noCommentRl.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
            }
            speakTv.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            choiceQuestionView.setVisibility(View.GONE);
        }
    }

    private void setLiveStaus() {
        // Status 1 and 5 show the preheat icon. Status 2 and any unlisted value hide the icon and
        // stop the pre-class player if it is visible. Status 3 shows the end icon and removes both
        // video views. Status 4 shows the pause icon.
        switch (status) {
            case 1:
            case 5:
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.ic_live_status_preheat);
                break;
            case 2:
                statusIv.setVisibility(View.GONE);
                if(playerRl.getVisibility()==View.VISIBLE){
                    playerRl.setVisibility(View.GONE);
                    player.onVideoPause();
                    GSYVideoManager.releaseAllVideos();
                }

                break;
            case 3:
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.ic_live_status_end);

                // Clearing the large pane also hides it, so the slide area is no longer covered.
                if (videoMaxFl.getChildCount() > 0) {
                    videoMaxFl.removeAllViews();
                    videoMaxFl.setVisibility(View.GONE);
                }

                if (videoMinFl.getChildCount() > 0) {
                    videoMinFl.removeAllViews();
                }
                break;
            case 4:
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.ic_live_status_pause);
                break;
            default:
                statusIv.setVisibility(View.GONE);
                if(playerRl.getVisibility()==View.VISIBLE){
                    playerRl.setVisibility(View.GONE);
                    player.onVideoPause();
                    GSYVideoManager.releaseAllVideos();
                }
                break;
        }
    }

    /**
     * Set by the channel join and leave callbacks. A socket "actions" command with status 2 joins
     * only while this is false.
     */
    private boolean isJoinChanel = false;

    /**
     * Needs agoraToken from getLiveInfoToken and liveInfoBean from getLiveRoomInfo, so it only
     * runs after both requests succeed.
     */
    private void joinChannel() {
        AgoraUtil.getInstance().joinChannel(agoraToken, liveInfoBean.getChannelName());
    }

    /**
     * 翻页
     */
    private void switchPPt(int position) {
        // The request is ignored when the index is already shown or outside either list. Otherwise
        // the chosen image and sketch are shown and all others hidden. Loading is dismissed in
        // both branches, which ends the spinner started by getLiveRoomInfo and startSocket.
        if (currentPPt != position && position < pptViews.size() && position < sketchViews.size()) {
            currentSketchView = sketchViews.get(position);
            ImageView currentIv = pptViews.get(position);
            if (currentIv != null)
                currentIv.setVisibility(View.VISIBLE);

            if (currentSketchView != null)
                currentSketchView.setVisibility(View.VISIBLE);

            for (int i = 0; i < pptViews.size(); i++) {
                if (position != i) {
                    pptViews.get(i).setVisibility(View.GONE);
                    sketchViews.get(i).setVisibility(View.GONE);
                }
            }
            currentPPt = position;

            SketchView currentSketchView = sketchViews.get(currentPPt);
            // A slide whose history has not been fetched yet requests it; the "getHistoryDrawApp"
            // reply marks it obtained and replays its strokes.
            if (currentSketchView != null && !currentSketchView.curSketchData.isObtianData) {
                getCurrentPPtDraw(currentPPt);
            }

            dismissLoading();
        } else {
            dismissLoading();
        }
    }

    /**
     * 获取直播间信息
     */
    private void getLiveRoomInfo(boolean isRefreshPPt) {
        // With isRefreshPPt true, only the whiteboard is rebuilt (when empty) before returning.
        // With false, title, status, pre-class video, mute flags, timer and the token request all
        // follow.
        showLoading(false);
        Request.getRequestModel().getLiveRoomInfo(currentType, classId, new ICallBack<BaseResponse<LiveInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<LiveInfoBean> response) {
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    liveInfoBean = response.getData();

                    if (classId != response.getData().getId()) {
                        dismissLoading();
                        ToastHelp.showShort(R.string.base_request_params_error);
                    }

                    // Slides are built only while the lists are empty. "startlesson" clears them
                    // so that the next load rebuilds them for the new class.
                    if (sketchViews == null || sketchViews.size() == 0 || pptViews == null || pptViews.size() == 0) {
                        initWhiteBoard(isRefreshPPt);
                    }

                    if (isRefreshPPt) {
                        return;
                    }

                    title = response.getData().getTitle();
                    titleTv.setText(TextUtils.isEmpty(title) ? "" : title);
                    playerTitleTv.setText(TextUtils.isEmpty(title) ? "" : title);

                    status = response.getData().getStatus();
                    // In status 1 with a pre-class video URL, that video plays in the separate
                    // player instead of going through setLiveStaus.
                    if(status==1&&!TextUtils.isEmpty(response.getData().getVideoBeforeClass())){
                        playerRl.setVisibility(View.VISIBLE);
                        player.setUp(response.getData().getVideoBeforeClass(),false,"");
                        player.startPlayLogic();
                    }else{
                        setLiveStaus();
                    }

                    isBlack = response.getData().isBlack();
                    roomIsBlack = response.getData().isRoomIsBlack();
                    lessonIsBlack = response.getData().isLessonIsBlack();

                    Message message = Message.obtain();
                    // The initial mute state goes through the same handler messages as socket mute
                    // commands, so the button text follows one set of rules.
                    message.what = !isBlack && !roomIsBlack && !lessonIsBlack ? HANDLER_MESSAGE_LIVE_UNBLACK : HANDLER_MESSAGE_LIVE_BLACK;
                    handler.sendMessage(message);

                    // The timer starts only if its loop is not already queued. A reload after a
                    // reconnect then keeps the running count instead of starting a second loop.
                    if (!handler.hasMessages(HANDLER_MESSAGE_LIVE_TIME)) {
                        liveTime = response.getData().getLiveTime();
                        handler.sendEmptyMessage(HANDLER_MESSAGE_LIVE_TIME);
                    }

                    // The token request comes last because its success starts the socket and may
                    // join the channel, both of which need liveInfoBean.
                    getLiveInfoToken();
                } else {
                    // Clearing isReconnect on failure lets a later socket close trigger another
                    // reload attempt.
                    isReconnect=false;
                    dismissLoading();
                    ToastHelp.showShort(R.string.base_net_error);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                isReconnect=false;
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
            }
        });
    }

    /**
     * 获取直播间token
     */
    private void getLiveInfoToken() {
        Request.getRequestModel().getLiveRoomToken(currentType, classId, new ICallBack<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    // The socket starts on any successful token reply. The channel is joined only
                    // when the room status is 2 or 4.
                    startSocket();
                    agoraToken = response.getData();
                    if (liveInfoBean.getStatus() == 2 || liveInfoBean.getStatus() == 4) {
                        joinChannel();
                    }
                } else {
                    isReconnect=false;
                    dismissLoading();
                    ToastHelp.showShort(R.string.base_net_error);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                isReconnect=false;
                dismissLoading();
                ToastHelp.showShort(R.string.base_net_error);
            }
        });
    }

    /**
     * 获取聊天信息
     * 第一次获取isRefresh 传false，后续传true
     */
    private void getChatInfo(boolean isRefresh) {
        // A first load clears the list and asks with message id 0. A refresh asks relative to the
        // oldest id the adapter holds, which fetches older pages.
        int msgId = 0;
        if (isRefresh)
            msgId = adapter.getOldestMsgId();
        else
            adapter.removeMessage();

        Request.getRequestModel().getLiveChatMsg(currentType, classId, msgId, new ICallBack<BaseResponse<List<LiveChatMsgBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<LiveChatMsgBean>> response) {
                if (response.getCode() == ResponseCode.SUCCESS && response.getData() != null) {
                    if (mRefresh.isRefreshing())
                        mRefresh.finishRefresh();

                    // An empty page turns pull-to-refresh off. On a first load it also shows the
                    // placeholder.
                    if (response.getData().size() == 0) {
                        mRefresh.setEnableRefresh(false);
                        if (!isRefresh)
                            setCommentResult(false);
                    } else {
                        setCommentResult(true);

                        if (adapter != null) {
                            // The server list is reversed in place before it is handed to the
                            // adapter.
                            Collections.reverse(response.getData());
                            adapter.refresh(response.getData());
                            if (!isRefresh && adapter.getItemCount() > 0) {
                                // The 100 ms delay gives the list time to lay out the new items
                                // before scrolling to the last one. A lesson switch or reconnect
                                // may have emptied the list meanwhile.
                                handler.postDelayed(() -> {
                                    int position = adapter.getItemCount() - 1;
                                    if (position >= 0)
                                        recyclerView.smoothScrollToPosition(position);
                                }, 100);
                            }
                        }
                    }
                } else {
                    if (!isRefresh)
                        setCommentResult(false);
                    dismissLoading();
                    ToastHelp.showShort(R.string.base_net_error);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoading();
                if (!isRefresh)
                    setCommentResult(false);
                ToastHelp.showShort(R.string.base_net_error);
                if (mRefresh.isRefreshing())
                    mRefresh.finishRefresh();
            }
        });
    }

    /**
     * 设置聊天列表结果
     *
     * @param haveComment
     */
    private void setCommentResult(boolean haveComment) {
        // The flag and the visibility of list and placeholder are always changed together here, so
        // switchOption can restore them later.
        this.haveComment = haveComment;
        if (haveComment) {
            mRefresh.setVisibility(View.VISIBLE);
            noCommentRl.setVisibility(View.GONE);
        } else {
            mRefresh.setVisibility(View.GONE);
            noCommentRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开启socket
     */
    private void startSocket() {
        // The loading view shown here is dismissed by switchPPt or by a failure path. Room id,
        // device uuid and currentType go to the socket service.
        showLoading(false);
        WebSocketClient.getInstance().doStartService(this, classId, liveInfoBean.getRoomId(), DeviceUtil.getUuid(), currentType);
    }

    /**
     * Guards the reload after a socket close so that repeated close events do not start parallel
     * reloads. It is cleared when the socket opens or a load fails, and set by "startlesson" so
     * that stopping the old socket is not treated as a drop.
     */
    boolean isReconnect = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerMessage(BaseEvent baseEvent) {
        // Flags "liveSocketOpen", "liveSocketMessage" and "liveSocketClosed" drive login, message
        // parsing and reconnect; any other flag is ignored.
        HLog.d(TAG, "收到消息：" + baseEvent.toString());
        if ("liveSocketOpen".equals(baseEvent.getFlag())) {
            isReconnect = false;
            sendSocketLogin();
        } else if ("liveSocketMessage".equals(baseEvent.getFlag())) {
            handleDrawMessage(handler, (String) baseEvent.getT());
        } else if ("liveSocketClosed".equals(baseEvent.getFlag())) {
            // On the first close, currentPPt is reset and each sketch's strokes and fetched mark
            // are cleared, so the slide and its history are fetched again after the reload. The
            // channel is then left and the full load restarts.
            if (!isReconnect) {
                isReconnect = true;
                ToastHelp.showShort(getString(R.string.base_net_error));
                currentPPt = -1;
                if (sketchViews != null && sketchViews.size() > 0) {
                    for (SketchView s : sketchViews) {
                        s.curSketchData.isObtianData = false;
                        s.curSketchData.strokeRecordList.clear();
                    }
                }
                // Leaving drops the teacher's view binding: both panes are emptied so that the
                // rejoined channel's stream binds a new view.
                videoMaxFl.removeAllViews();
                videoMaxFl.setVisibility(View.GONE);
                videoMinFl.removeAllViews();
                AgoraUtil.getInstance().leaveChannel();
                getLiveRoomInfo(false);
            }
        }
    }

    /**
     * 切换视频显示
     */
    private void changeVideo(boolean b) {
        // Moves the single TextureView between panes, so the video keeps one rendering target and
        // only changes size.
        if (b) {
            if (videoMinFl.getChildCount() >= 1 && videoMinFl.getChildAt(0) != null) {
                videoMaxFl.setVisibility(View.VISIBLE);
                TextureView remoteView = (TextureView) videoMinFl.getChildAt(0);
                videoMinFl.removeAllViews();
                videoMaxFl.addView(remoteView);
            }
        } else {
            if (videoMaxFl.getChildCount() >= 1 && videoMaxFl.getChildAt(0) != null) {
                TextureView remoteView = (TextureView) videoMaxFl.getChildAt(0);
                videoMaxFl.removeAllViews();
                videoMinFl.addView(remoteView);
                videoMaxFl.setVisibility(View.GONE);
            }
        }
    }

    //--------------------socket消息处理 开始-------------------------------
    private void handleDrawMessage(Handler updateHandler, String message) {
        // Payloads that fail to parse or carry no "cmd" are dropped. Each recognised command
        // either updates views through the handler or draws on currentSketchView.
        String result = null, cmd = null;
        JSONObject jsonRes = null;

        try {
            jsonRes = new JSONObject(message);
            cmd = jsonRes.getString("cmd");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        // An "offline" command sends the user to the login screen.
        if ("offline".equals(cmd)) {
            JumpUtil.toLogin(this, true);
            return;
        } else if ("pong".equals(cmd)) {
            return;
        } else if ("actions".equals(cmd)) {
            try {
                // "actions" carries the new room status in "output". Status 2 joins the channel if
                // not already joined, and empty slide lists trigger a slide-only reload.
                status = jsonRes.getInt("output");

                if (status == 2 && !isJoinChanel) {
                    joinChannel();
                }

                setLiveStaus();

                if (sketchViews == null || sketchViews.size() == 0 || pptViews == null || pptViews.size() == 0) {
                    getLiveRoomInfo(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if ("login".equals(cmd)) {
            // The login reply loads the first chat page, asks for the current slide and restarts
            // the 30 s ping loop.
            getChatInfo(false);
            getCurrentPPt();
            updateHandler.removeMessages(HANDLER_MESSAGE_LIVE_PING);
            updateHandler.sendEmptyMessage(HANDLER_MESSAGE_LIVE_PING);
        } else if ("getPptid".equals(cmd)) {
            try {
                int position = jsonRes.getInt("output");
                // The slide switch waits for room info, because slide views are built from
                // liveInfoBean.
                if (liveInfoBean != null)
                    runOnUiThread(() -> switchPPt(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if ("getHistoryDrawApp".equals(cmd)) {
            try {
                // The current slide is marked as fetched first. Each stored entry is then
                // rewrapped as a message with its own cmd and output and fed back into this
                // method, so history is drawn by the same branches as live strokes. With
                // currentPPt at -1 the lookup throws and the reply is dropped by the catch.
                sketchViews.get(currentPPt).curSketchData.isObtianData = true;
                JSONArray output = jsonRes.getJSONArray("output");

                JSONObject jsonValuesItem;
                for (int j = 0; j < output.length(); j++) {
                    jsonValuesItem = output.getJSONObject(j);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cmd", jsonValuesItem.get("cmd"));
                    jsonObject.put("code", 200);
                    jsonObject.put("tip", "");
                    jsonObject.put("output", jsonValuesItem.getJSONArray("output"));
                    handleDrawMessage(updateHandler, jsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "getHistoryDraw result error:" + e.getMessage());
            }
        } else if ("sendmsg".equals(cmd) || "praisemsg".equals(cmd) || "quesionmsg".equals(cmd) || "homeworkmsg".equals(cmd) || "assistantpraise".equals(cmd)) {
            try {
                result = jsonRes.get("output").toString();

                LiveChatMsgBean bean = gson.fromJson(result, LiveChatMsgBean.class);
                Message message1 = Message.obtain();
                message1.what = HANDLER_MESSAGE_LIVE_SENDMSG;
                message1.obj = bean;

                updateHandler.sendMessage(message1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        } else if ("deletemsg".equals(cmd)) {
            try {
                // Only the "id" field of the output object is used to remove the message.
                int msgId = jsonRes.getJSONObject("output").getInt("id");

                Message message1 = Message.obtain();
                message1.what = HANDLER_MESSAGE_LIVE_DELETE_MSG;
                message1.arg1 = msgId;

                updateHandler.sendMessage(message1);
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "deletmsg,error:" + e.getMessage());
            }
        } else if ("praise".equals(cmd)) {
            try {
                //收到点赞消息

                JSONArray jsonArray = jsonRes.getJSONArray("output");
                //当前用户id
                int selfId = UserCache.getInstance().getUserId();
                boolean isPraise = false;
                //查看点赞数组中是否有当前用户
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (selfId == jsonArray.getInt(i)) {
                        //有点赞
                        isPraise = true;
                        break;
                    }
                }

                Message message1 = Message.obtain();
                message1.what = HANDLER_MESSAGE_LIVE_PRIASE;
                message1.obj = isPraise;

                updateHandler.sendMessage(message1);
                updateHandler.sendEmptyMessage(HANDLER_MESSAGE_LIVE_PRIASE);
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "praise,error:" + e.getMessage());
            }
        } else if ("black".equals(cmd)) {

            try {
                // The mute applies only when "output" equals the current user id as a string; for
                // user 57 the output must be "57".
                result = "" + UserCache.getInstance().getUserId();

                Message message1 = Message.obtain();
                message1.what = HANDLER_MESSAGE_LIVE_BLACK;
                if ((result).equals(jsonRes.getString("output"))) {
                    isBlack=true;
                    updateHandler.sendMessage(message1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "black,error:" + e.getMessage());
            }
        } else if ("unblack".equals(cmd)) {
            try {
                result = "" + UserCache.getInstance().getUserId();

                Message message1 = Message.obtain();
                message1.what = HANDLER_MESSAGE_LIVE_UNBLACK;

                if ((result).equals(jsonRes.getString("output"))) {
                    isBlack = false;
                    updateHandler.sendMessage(message1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "unblack,error:" + e.getMessage());
            }
        } else if ("blackroom".equals(cmd)) {
            // Room and lesson mute commands only flip their flag and reuse the black and unblack
            // messages, which recompute the button text from all three flags.
            roomIsBlack = true;
            Message message1 = Message.obtain();
            message1.what = HANDLER_MESSAGE_LIVE_BLACK;
            updateHandler.sendMessage(message1);
        } else if ("unblackroom".equals(cmd)) {
            roomIsBlack = false;
            Message message1 = Message.obtain();
            message1.what = HANDLER_MESSAGE_LIVE_UNBLACK;
            updateHandler.sendMessage(message1);
        } else if ("blacklesson".equals(cmd)) {
            lessonIsBlack = true;
            Message message1 = Message.obtain();
            message1.what = HANDLER_MESSAGE_LIVE_BLACK;
            updateHandler.sendMessage(message1);
        } else if ("unblacklesson".equals(cmd)) {
            lessonIsBlack = false;
            Message message1 = Message.obtain();
            message1.what = HANDLER_MESSAGE_LIVE_UNBLACK;
            updateHandler.sendMessage(message1);
        } else if ("question".equals(cmd)) {
            try {
                // "output" must hold "action", "question" and "type". A missing field makes the
                // whole command be ignored.
                JSONObject jsonObject = jsonRes.getJSONObject("output");

                Message message1 = Message.obtain();
                message1.what = HANDLER_MESSAGE_LIVE_QUESTION;
                Bundle bundle = new Bundle();
                bundle.putString("action", jsonObject.getString("action"));
                bundle.putInt("question", jsonObject.getInt("question"));
                bundle.putInt("type", jsonObject.getInt("type"));
                message1.setData(bundle);
                updateHandler.sendMessage(message1);
            } catch (Exception e) {
                HLog.e(TAG, "question error:" + e.getMessage());
            }
        } else if ("mouse".equals(cmd)) {
            try {
                JSONArray jsonArray = jsonRes.getJSONArray("output");
                // Pointer position, scaled to slide pixels; with proportion 1.1146, (646, 300)
                // becomes about (720, 334.4).
                float x = jsonArray.getInt(0) * proportion;
                float y = jsonArray.getInt(1) * proportion;

                SketchPoint sketchPoint = new SketchPoint();
                sketchPoint.setMx(x);
                sketchPoint.setMy(y);
                currentSketchView.mouseMove(sketchPoint);
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "mouse error:" + e.getMessage());
            }
        } else if ("mouseup".equals(cmd)) {
            // The end of a stroke carries no point, so the path is closed with null.
            currentSketchView.drawPath(cmd, null);
        } else if ("pencil".equals(cmd)) {
            // Pencil and eraser share one path routine; the flag only changes the stroke type.
            showPath(cmd, jsonRes, false);
        } else if ("eraser".equals(cmd)) {
            showPath(cmd, jsonRes, true);
        } else if ("text".equals(cmd)) {
            try {
                // "output" is [text, x, y]; the position is scaled and the string is drawn as
                // given.
                JSONArray jsonArray = jsonRes.getJSONArray("output");
                float x = jsonArray.getInt(1) * proportion;
                float y = jsonArray.getInt(2) * proportion;
                SketchPoint sketchPoint = new SketchPoint();
                sketchPoint.setMx(x);
                sketchPoint.setMy(y);
                currentSketchView.drawText(sketchPoint, jsonArray.getString(0));
            } catch (Exception e) {
                HLog.e(TAG, cmd + " error:" + e.getMessage());
            }
        } else if ("clear".equals(cmd)) {
            clearWhiteboard();
        } else if ("back".equals(cmd)) {
            currentSketchView.revoke();
        } else if ("rect".equals(cmd) || "circle".equals(cmd) || "triangle".equals(cmd) || "line".equals(cmd) || "dashed".equals(cmd) || "arrow".equals(cmd) || "rect-fill".equals(cmd) || "circle-fill".equals(cmd) || "triangle-fill".equals(cmd)) {
            showGraphical(cmd, jsonRes);
        } else if ("startlesson".equals(cmd)) {
            // Switches to type 1 and the class id carried as a string in "output". It then clears
            // slide lists, slide views, both video panes, the channel, the socket and the chat
            // before a full reload. The new socket is started again from getLiveInfoToken.
            currentType = 1;
            isReconnect = true;
            try {
                classId = Integer.parseInt((String) jsonRes.get("output"));
                pptViews.clear();
                sketchViews.clear();
                currentPPt = -1;

                if (liveFl.getChildCount() > 0) {
                    liveFl.removeAllViews();
                }

                videoMaxFl.removeAllViews();
                videoMaxFl.setVisibility(View.GONE);
                videoMinFl.removeAllViews();
                AgoraUtil.getInstance().leaveChannel();
                WebSocketClient.getInstance().doStopService();

                adapter.removeMessage();

                getLiveRoomInfo(false);
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "startLesson error:" + e.getMessage());
            }

        } else if ("setstyle".equals(cmd)) {
            try {
                JSONArray jsonArray = jsonRes.getJSONArray("output");
                // "output" is [color, size, font size, slide index]. The color string goes through
                // Color.parseColor, and the same scaled size is used for pen and eraser.
                setColor(Color.parseColor(jsonArray.getString(0)));
                setPenSize(jsonArray.getInt(1) * proportion);
                setEraserSize(jsonArray.getInt(1) * proportion);
                Object fontSize = jsonArray.get(2);

                // The font size may arrive as a string or a number; "24" with proportion 1.1146
                // becomes (int) 26.75 = 26. Any other type leaves the text size unchanged.
                if (fontSize instanceof String)
                    setTextSize((int) (Integer.parseInt((String) fontSize) * proportion));
                else if (fontSize instanceof Integer)
                    setTextSize((int) (jsonArray.getInt(2) * proportion));

                switchPPt(jsonArray.getInt(3));
            } catch (Exception e) {
                e.printStackTrace();
                HLog.e(TAG, "setstyle error:" + e.getMessage());

            }
        }
    }

    private void clearWhiteboard() {
        currentSketchView.erase();
    }

    /**
     * Sets the stroke type before adding the scaled point, so pencil and eraser points can
     * interleave on one view.
     */
    private void showPath(String cmd, JSONObject jsonRes, boolean isEraser) {
        try {
            JSONArray jsonArray = jsonRes.getJSONArray("output");
            currentSketchView.setStrokeType(isEraser ? "eraser" : "pencil");
            float x = jsonArray.getInt(0) * proportion;
            float y = jsonArray.getInt(1) * proportion;
            SketchPoint sketchPoint = new SketchPoint();
            sketchPoint.setMx(x);
            sketchPoint.setMy(y);
            currentSketchView.drawPath(cmd, sketchPoint);
        } catch (Exception e) {
            HLog.e(TAG, cmd + " error:" + e.getMessage());
        }
    }

    /**
     * "output" is [startX, startY, endX, endY], all scaled; the cmd names which shape the
     * SketchView draws.
     */
    private void showGraphical(String cmd, JSONObject jsonRes) {
        try {
            JSONArray jsonArray = jsonRes.getJSONArray("output");
            float sx = jsonArray.getInt(0) * proportion;
            float sy = jsonArray.getInt(1) * proportion;
            float ex = jsonArray.getInt(2) * proportion;
            float ey = jsonArray.getInt(3) * proportion;
            SketchPoint sketchPoint = new SketchPoint();
            sketchPoint.setMx(sx);
            sketchPoint.setMy(sy);

            SketchPoint sketchPoint1 = new SketchPoint();
            sketchPoint1.setMx(ex);
            sketchPoint1.setMy(ey);
            currentSketchView.drawGraphical(cmd, sketchPoint, sketchPoint1);
        } catch (Exception e) {
            HLog.e(TAG, cmd + " error:" + e.getMessage());
        }
    }

    /**
     * These setters act only on currentSketchView, so a style applies to the slide that is current
     * when the command arrives.
     */
    private void setPenSize(float size) {
        currentSketchView.setSize(size, "pencil");
    }

    private void setTextSize(int size) {
        currentSketchView.setTextSize(size);
    }

    private void setEraserSize(float size) {
        currentSketchView.setSize(size, "eraser");
    }

    private void setColor(int color) {
        currentSketchView.setStrokeColor(color);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        HLog.d(TAG, "onFirstRemoteVideoDecoded");
        runOnUiThread(() -> setupRemoteVideo(uid));
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        HLog.d(TAG, "onLeaveChannel");
        // Cleared so that a later "actions" command with status 2 can join again.
        isJoinChanel = false;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        HLog.d(TAG, "onJoinChannelSuccess");

        isJoinChanel = true;
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {

    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {

    }

    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {
        HLog.d(TAG, "onUserOffline");
    }

    @Override
    public void onInfo(int what, int extra) {
        // Code 701 shows the loading view and marks a buffering pause. Code 702 hides it only if
        // that mark is set; other codes are ignored.
        if (what == 701) {
            loadView.setVisibility(View.VISIBLE);
            isBufferPause = true;
        } else if (what == 702 && isBufferPause) {
            loadView.setVisibility(View.GONE);
            isBufferPause = false;
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        HLog.d(TAG, "onUserJoined");
    }

    private void setupRemoteVideo(int uid) {
        // Only one remote video view is created. Later decoded streams are ignored while the small
        // container is occupied; leaving the channel to rejoin empties both containers.
        if (videoMinFl.getChildCount() >= 1) {
            return;
        }

        TextureView textureView = RtcEngine.CreateTextureView(getBaseContext());
        videoMinFl.addView(textureView);

        AgoraUtil.getInstance().getmRtcEngine().setupRemoteVideo(new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        textureView.setTag(uid);
    }


    /**
     * 发送初始登陆信息
     */
    void sendSocketLogin() {
        // Sends {"cmd":"login","id":userId,"body":{"token":token}}. The server's "login" reply
        // starts chat, slide and ping loading.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "login");
        jsonObject.addProperty("id", UserCache.getInstance().getUserId());

        JsonObject body = new JsonObject();
        body.addProperty("token", UserCache.getInstance().getToken());
        jsonObject.add("body", body);
        WebSocketClient.getInstance().sendMsg(gson.toJson(jsonObject));
    }

    /**
     * 发送ping 心跳包
     */
    void sendSocketPing() {
        // The server's "pong" replies are ignored by the parser.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "ping");
        WebSocketClient.getInstance().sendMsg(gson.toJson(jsonObject));
    }

    /**
     * 获取当前PPT页码
     */
    void getCurrentPPt() {
        // The reply arrives as a "getPptid" command, whose output index is passed to switchPPt.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "getPptid");
        WebSocketClient.getInstance().sendMsg(gson.toJson(jsonObject));
    }

    /**
     * 获取当前PPt 对应的画图
     */

    void getCurrentPPtDraw(int pptId) {
        // The reply is applied to whatever slide is current when it arrives, not to the pptid
        // requested here.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "getHistoryDrawApp");
        jsonObject.addProperty("pptid", pptId);
        WebSocketClient.getInstance().sendMsg(gson.toJson(jsonObject));
    }

    /**
     * 发送聊天消息
     */
    private void sendChatMsg() {
        // Text is trimmed, and an empty result sends nothing. The message goes over HTTP, and the
        // field is cleared only on success, so a failed send keeps the text for another try.
        String content = inputEt.getText().toString().trim();
        if (TextUtils.isEmpty(content))
            return;
        Request.getRequestModel().sendLiveChatMsg(currentType, classId, content, new ICallBack<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                if (response.getCode() == ResponseCode.SUCCESS) {
                    inputEt.setText("");
                } else {
                    ToastHelp.showShort(getString(R.string.live_activity_send_comment_fail));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastHelp.showShort(getString(R.string.live_activity_send_comment_fail));
            }
        });
    }

    /**
     * 发送选择
     *
     * @param answer
     */
    private void sendOption(String answer) {
        // With no answer chosen, the quiz stays open and a toast asks for one. Otherwise the quiz
        // closes and a "postVote" with the question id as a string is sent over the socket.
        if (TextUtils.isEmpty(answer)) {
            ToastHelp.showShort(getString(R.string.live_activity_please_option));
            return;
        }

        switchOption(false);

        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cmd", "postVote");

            JsonObject body = new JsonObject();
            body.addProperty("question_id", choiceQuestionView.getQuestionId() + "");
            body.addProperty("vote_id", answer);
            jsonObject.add("body", body);

            WebSocketClient.getInstance().sendMsg(gson.toJson(jsonObject));
        } catch (Exception e) {
            HLog.e(TAG, e.getMessage());
        }
    }
    //--------------------socket消息处理 结束-------------------------------

    @Override
    public void onComplete(String url, Object... objects) {

    }

    @Override
    public void onDown(MotionEvent motionEvent) {
        // Any touch-down on the player layout pauses the pre-class video and shows its overlay;
        // the overlay's status icon resumes it.
        playerMantleRl.setVisibility(View.VISIBLE);
        player.onVideoPause();
    }

    @Override
    public void onSingleTapGesture(MotionEvent motionEvent) {

    }

    @Override
    public void onVideoSpeedGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    }

    @Override
    public void onVideoSpeedEnd(MotionEvent motionEvent) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onPrepared(String url, Object... objects) {

    }

    @Override
    public void onSeekComplete() {

    }
}
