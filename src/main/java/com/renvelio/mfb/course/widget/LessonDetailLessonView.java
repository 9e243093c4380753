/*
 * Draws one row of a lesson timeline: a number badge between top and bottom connector lines, a
 * title, and, for lessons, a time range with a status button. initUI fills the row from a
 * LessonDetailLessonBean, and a click on the status button passes that same bean to the
 * IOnClickListener.
 */
package com.renvelio.mfb.course.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.LessonDetailLessonBean;
import com.renvelio.mfb.course.utils.help.SetViewHelp;

public class LessonDetailLessonView extends LinearLayout {
    private Context mContext;
    private View topV, bottomV;
    private TextView numTv, titleTv, timeTv, statusTv;
    private LinearLayout statusLl;
    private ImageView statusIv;

    public final static int TYPE_LESSON = 0;
    public final static int TYPE_HOMEWORK = 1;
    private LessonDetailLessonBean bean;

    private IOnClickListener listener;

    public LessonDetailLessonView(Context context) {
        this(context, null);
    }

    public LessonDetailLessonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonDetailLessonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setIOnclickListener(IOnClickListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_lesson_detail_lesson, this, true);

        topV = findViewById(R.id.v_lesson_detail_lesson_top);
        numTv = findViewById(R.id.tv_lesson_detail_lesson_num);
        bottomV = findViewById(R.id.v_lesson_detail_lesson_bottom);

        titleTv = findViewById(R.id.tv_lesson_detail_lesson_title);
        timeTv = findViewById(R.id.tv_lesson_detail_lesson_time);
        statusLl = findViewById(R.id.ll_lesson_detail_lesson_btn);
        statusTv = findViewById(R.id.tv_lesson_detail_lesson);
        statusIv = findViewById(R.id.iv_lesson_detail_lesson);

        // The bean is read at click time, so a click before initUI hands the listener null.
        statusLl.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(bean);
            }
        });
    }

    /**
     * lessonBean must be non-null. Views hidden or faded here are not restored by a later call
     * with another bean.
     */
    public void initUI(LessonDetailLessonBean lessonBean) {
        bean = lessonBean;

        int num = bean.getNum();
        int type = bean.getType();

        // The first row fades its top line with alpha 0 rather than hiding it, so the line keeps
        // its space and its visibility stays VISIBLE.
        if (num == 1) {
            topV.setAlpha(0);
        }

        // TYPE_LESSON is a lesson with time and status. Any other type becomes a homework row with
        // no time, button or lines.
        if (type == TYPE_LESSON) {
            titleTv.setText(bean.getTitle());
            timeTv.setText(String.format("%s-%s", bean.getStartAt(), bean.getEndAt()));
            SetViewHelp.classStatus(mContext, statusTv, statusIv, bean.getStatus());
        } else {
            titleTv.setText(mContext.getString(R.string.lesson_detail_lesson_homework));
            timeTv.setVisibility(GONE);
            statusLl.setVisibility(GONE);
            topV.setVisibility(GONE);
            bottomV.setVisibility(GONE);
        }

        // The visibility check skips homework rows, whose top line was set GONE above; a first
        // lesson row still gets the colour, though its line is transparent.
        if (bean.isTopIsFinish() && topV.getVisibility() == VISIBLE) {
            topV.setBackgroundColor(mContext.getResources().getColor(R.color.color_FB4B09));
        }

        // A finished row shows the complete icon as the badge background and leaves the number
        // text unset; an unfinished row shows its number, so 3 becomes "3".
        if (bean.isFinish()) {
            numTv.setBackgroundResource(R.mipmap.ic_lesson_detail_complete);
            bottomV.setBackgroundColor(mContext.getResources().getColor(R.color.color_FB4B09));
        } else {
            numTv.setText(String.format("%d", num));
        }
    }

    public interface IOnClickListener {
        void onClick(LessonDetailLessonBean bean);
    }
}
