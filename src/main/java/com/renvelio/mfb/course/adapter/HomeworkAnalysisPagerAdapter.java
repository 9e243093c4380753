/*
 * Builds one ViewPager page per homework question, showing the student's answer next to the
 * correct answer, the explanation and the teacher's remarks. instantiateItem inflates a
 * short-answer layout (type 3) or a choice layout into the shared taskView field, and then
 * initAnalysis fills the explanation area of that same view, so each helper relies on taskView
 * having just been inflated. The title image is scaled to the available width or capped at a fixed
 * height. Explanation, reference-answer and remark images get fixed sizes and a URL suffix chosen
 * by orientation. getItemPosition marks only the page at the host activity's current position as
 * changed, so notifyDataSetChanged rebuilds just that page.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.bean.HomeworkAnalysisBean;
import com.renvelio.mfb.course.bean.HomeworkOptionBean;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkActivity;
import com.renvelio.mfb.course.utils.MediaJumpUtils;
import com.renvelio.mfb.course.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业解析适配器
 */
public class HomeworkAnalysisPagerAdapter extends PagerAdapter {
    /**
     * Used for inflating, loading strings and Glide, and cast to HomeworkActivity in
     * getItemPosition, so it must be that activity.
     */
    private Context mContext;
    /**
     * The page most recently inflated by initSaqView or initCqView; instantiateItem and
     * initAnalysis read it right after, so it is valid only during one instantiateItem call.
     */
    private View taskView;
    /**
     * Option labels indexed by option position in analysisAnswer, so the array needs at least as
     * many entries as any question has options.
     */
    private String[] testAnswer;
    private List<HomeworkAnalysisBean> data;

    public HomeworkAnalysisPagerAdapter(Context context) {
        this.mContext = context;
        data = new ArrayList<>();
        // The labels come from the application's resources, not from the passed context.
        testAnswer = BaseApplication.getInstance().getResources().getStringArray(R.array.homework_answer);
    }


    /**
     * A null list is ignored and leaves the current pages in place; otherwise the elements are
     * copied into the adapter's own list, so later changes to the caller's list do not affect it.
     */
    public void refresh(List<HomeworkAnalysisBean> beans) {
        if (null != beans) {
            data.clear();
            data.addAll(beans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeworkAnalysisBean answerBean = data.get(position);
        int type = data.get(position).getType();
        String titleImg = data.get(position).getTitleImg();
        // Only type 3 takes the short-answer layout; every other type, including 1 and 2, takes
        // the choice layout. Both calls replace taskView.
        if (type == 3) {//saq
            initSaqView(container, position);
        } else {//cq
            initCqView(container, position);
        }
        // The position tag is read back by getItemPosition to decide which page to rebuild.
        taskView.setTag(position);
        TextView typetv = taskView.findViewById(R.id.tv_homework_pager_adapter_type);
        TextView titletv = taskView.findViewById(R.id.tv_homework_pager_adapter_title);
        ImageView titleImgIv = taskView.findViewById(R.id.iv_homework_pager_adapter_title_iv);
        int titleImgWidth = answerBean.getTitleImgWidth();
        int titleImgHeigh = answerBean.getTitleImgHeigh();
        // Available width is the screen width minus 30dp of horizontal margin.
        int screenWidth = (int) (UnitUtil.getScreenWidth() - UnitUtil.dp2px(30));
        float maxHeigh = UnitUtil.dp2px(80);
        if (TextUtils.isEmpty(titleImg)) {
            titleImgIv.setVisibility(View.GONE);
        } else {
            titleImgIv.setVisibility(View.VISIBLE);
            // The view is resized only when both stored dimensions are positive; otherwise it
            // keeps the size from its layout.
            if (titleImgHeigh > 0 && titleImgWidth > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleImgIv.getLayoutParams();
                // Compares aspect ratios. With a width of 1000px and a cap of 240px the limit is
                // 0.24: a 400x300 image (0.75) gets height 240 and width 240/0.75 = 320; a
                // 1000x100 image (0.1) gets width 1000 and height 100.
                if (((float) titleImgHeigh / titleImgWidth) > (maxHeigh / screenWidth)) {//取图片宽度和按规则算高度的最大值
                    layoutParams.height = (int) maxHeigh;
                    layoutParams.width = (int) (maxHeigh / (((float) titleImgHeigh / titleImgWidth)));
                } else {
                    layoutParams.height = (int) (screenWidth * ((float) titleImgHeigh / titleImgWidth));
                    layoutParams.width = screenWidth;
                }
                titleImgIv.setLayoutParams(layoutParams);
            }
            Glide.with(mContext).load(titleImg).placeholder(R.drawable.shape_ic_default_bg).error(R.drawable.shape_ic_default_bg).into(titleImgIv);
        }
        // Type 2 is multiple choice and type 3 is short answer; any other value is labelled single
        // choice.
        switch (type) {
            case 2://多选
                typetv.setText(mContext.getString(R.string.homework_type_mulit_option));
                break;
            case 3://简答
                typetv.setText(mContext.getString(R.string.homework_type_saq));
                break;
            default://单选
                typetv.setText(mContext.getString(R.string.homework_type_sigle_option));
                break;
        }
        titletv.setText(data.get(position).getTitle());
        // The preview is opened with the title image URL as a single-item list starting at index
        // 0.
        titleImgIv.setOnClickListener(v -> { //查看大图、
            List<MediaInfoBean> mediaInfoBeanList = new ArrayList<>();
            MediaInfoBean info = new MediaInfoBean();
            info.setRemotePath(titleImg);
            mediaInfoBeanList.add(info);
            MediaJumpUtils.jump2ImagePreview(mediaInfoBeanList, 0);
        });
        // The view is attached to the container here and also returned as the key that
        // isViewFromObject checks.
        container.addView(taskView);
        return taskView;
    }

    /**
     * Returning POSITION_NONE makes the ViewPager destroy and re-instantiate the page whose tag
     * equals the activity's current position, while every other page is kept. This needs the tag
     * set in instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        HomeworkActivity context = (HomeworkActivity) mContext;
        if (context.getCurrentPosition() == (int) view.getTag()) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 简答
     */
    private void initSaqView(ViewGroup container, int position) {
        // taskView is assigned before the null check, so instantiateItem always has a freshly
        // inflated view to finish, even when this method returns early.
        taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_analysis_pager_saq, container, false);
        RecyclerView rv = taskView.findViewById(R.id.rv_homework_analysis_pager_adapter_saq);
        TextView textView = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_answer);
        HomeworkAnalysisBean homeworkSaqBean = data.get(position);
        if (homeworkSaqBean == null) {
            return;
        }
        // The student's answer images appear in a horizontal strip.
        rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        HomeworkSaqImageAdapter homeworkSaqImageAdapter = new HomeworkSaqImageAdapter(mContext);
        rv.setAdapter(homeworkSaqImageAdapter);
        // Tapping a thumbnail previews only that image.
        homeworkSaqImageAdapter.setOnItemClickListener((bean, pos) -> {
            List<MediaInfoBean> mediaInfoBeanList = new ArrayList<>();
            mediaInfoBeanList.add(bean);
            MediaJumpUtils.jump2ImagePreview(mediaInfoBeanList, 0);
        });
        HomeworkAnalysisBean.UserAnswer userAnswer = homeworkSaqBean.getUserAnswer();

        // Starts empty, so with no user answer the image strip is hidden.
        List<MediaInfoBean> list = new ArrayList<>();
        if (userAnswer != null) {
            // The typed answer is hidden when it is empty.
            textView.setVisibility(TextUtils.isEmpty(userAnswer.getAnswer()) ? View.GONE : View.VISIBLE);
            textView.setText(userAnswer.getAnswer());
            list = analysisAnswerImage(userAnswer);
        }
        if (list.size() > 0) {
            homeworkSaqImageAdapter.setSelectedImg(list);
        } else {
            rv.setVisibility(View.GONE);
        }
        // false makes initAnalysis show the first option's text and image as the reference answer
        // instead of listing the marked options.
        initAnalysis(homeworkSaqBean, false);

    }

    /**
     * 初始化选择选项
     */
    private void initCqView(ViewGroup container, int position) {
        taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_pager_cq, container, false);
        taskView.findViewById(R.id.v_homework_pager_analysis).setVisibility(View.VISIBLE);
        RecyclerView rv = taskView.findViewById(R.id.rv_homework_pager_adapter_cq);
        HomeworkAnalysisBean homeworkCqBean = data.get(position);
        if (homeworkCqBean == null) {
            return;
        }
        HomeworkAnalysisBean.UserAnswer userAnswer = homeworkCqBean.getUserAnswer();
        // The option adapter receives the question type, so single and multiple choice can behave
        // differently.
        HomeworkOptionAdapter homeworkOptionAdapter = new HomeworkOptionAdapter(mContext, homeworkCqBean.getType());

        rv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv.setAdapter(homeworkOptionAdapter);
        homeworkOptionAdapter.refresh(homeworkCqBean.getOptions());
        // The student's answer string is passed as the selected ids only when it is non-empty;
        // otherwise no option is marked.
        if (userAnswer != null && !TextUtils.isEmpty(userAnswer.getAnswer())) {
            homeworkOptionAdapter.setSelectedIds(userAnswer.getAnswer());
        }
        // true makes initAnalysis build the correct-answer line from the options flagged as true.
        initAnalysis(homeworkCqBean, true);
    }


    /**
     * 初始化解析布局
     *
     * @param answerBean 题目数据
     * @param isCq       是否为选择题
     */
    private void initAnalysis(HomeworkAnalysisBean answerBean, boolean isCq) {
        //试题解析
        TextView analysisTxt = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_analysis);
        ImageView analysisView = taskView.findViewById(R.id.iv_homework_analysis_pager_adapter_analysis);
        //老师点评
        TextView teacherTxt = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_teacher);
        ImageView teacherView = taskView.findViewById(R.id.iv_homework_analysis_pager_adapter_teacher);
        //正确答案
        TextView correctTxt = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter);
        //老师点评标题
        TextView teacherTitle = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_teacher_title);

        String parsingImg = answerBean.getParsingImg();
        String parsing = answerBean.getParsing();
        ImageView rightIv = taskView.findViewById(R.id.iv_homework_analysis_pager_adapter_right);
        TextView rightTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_right);
        // For choice questions the correct-answer template is filled with the joined labels from
        // analysisAnswer. For short answers only the first option is used, and its text and image
        // are each shown only when present.
        if (isCq) {//选
            correctTxt.setVisibility(View.VISIBLE);
            correctTxt.setText(String.format(mContext.getString(R.string.homework_anslysis_correct), analysisAnswer(answerBean.getOptions())));
        } else {//简答
            List<HomeworkOptionBean> options = answerBean.getOptions();
            if (null != options && options.size() > 0) {
                correctTxt.setVisibility(View.VISIBLE);
                correctTxt.setText("正确答案");
                HomeworkOptionBean optionBean = options.get(0);
                if (null != optionBean) {
                    if (!TextUtils.isEmpty(optionBean.getOption())) {
                        rightTv.setVisibility(View.VISIBLE);
                        rightTv.setText(optionBean.getOption());
                    }
                    if (!TextUtils.isEmpty(optionBean.getImg())) {
                        rightIv.setVisibility(View.VISIBLE);
                        String rightImg = optionBean.getImg();
                        int imgWidth = optionBean.getImgWidth();
                        int imgHeigh = optionBean.getImgHeigh();
                        if (imgWidth > 0 && imgHeigh > 0) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightIv.getLayoutParams();
                            // Landscape images (width greater than height) get 160x120dp and
                            // "!parsing_w" appended to the URL. Square or portrait images get
                            // 90x120dp and "!parsing_h". For example, 800x600 is landscape and
                            // 600x600 is not. Without known dimensions the plain URL loads at the
                            // layout's size.
                            if (imgWidth > imgHeigh) {//横屏
                                rightImg = rightImg + "!parsing_w";
                                lp.height = (int) UnitUtil.dp2px(120);
                                lp.width = (int) UnitUtil.dp2px(160);
                            } else {
                                rightImg = rightImg + "!parsing_h";
                                lp.height = (int) UnitUtil.dp2px(120);
                                lp.width = (int) UnitUtil.dp2px(90);
                            }
                            rightIv.setLayoutParams(lp);
                        }
                        Glide.with(mContext).load(rightImg).placeholder(R.drawable.shape_ic_default_bg).error(R.drawable.shape_ic_default_bg).into(rightIv);
                    }
                }
            }
        }
        int parsingImgWidth = answerBean.getParsingImgWidth();
        int parsingImgHeigh = answerBean.getParsingImgHeigh();
        // The explanation image uses the same orientation sizing and URL suffix as the
        // reference-answer image.
        if (!TextUtils.isEmpty(parsingImg)) {
            analysisView.setVisibility(View.VISIBLE);
            if (parsingImgWidth > 0 && parsingImgHeigh > 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) analysisView.getLayoutParams();
                if (parsingImgWidth > parsingImgHeigh) {
                    parsingImg = parsingImg + "!parsing_w";
                    lp.height = (int) UnitUtil.dp2px(120);
                    lp.width = (int) UnitUtil.dp2px(160);
                } else {
                    parsingImg = parsingImg + "!parsing_h";
                    lp.height = (int) UnitUtil.dp2px(120);
                    lp.width = (int) UnitUtil.dp2px(90);
                }
                analysisView.setLayoutParams(lp);
            }
            Glide.with(mContext).load(parsingImg).placeholder(R.drawable.shape_ic_default_bg).error(R.drawable.shape_ic_default_bg).into(analysisView);
        }
        analysisTxt.setText(answerBean.getParsing());
        // The preview uses the explanation image URL as stored, without the suffix added for
        // display.
        analysisView.setOnClickListener(v -> { //查看大图、
            List<MediaInfoBean> mediaInfoBeanList = new ArrayList<>();
            MediaInfoBean info = new MediaInfoBean();
            info.setRemotePath(answerBean.getParsingImg());
            mediaInfoBeanList.add(info);
            MediaJumpUtils.jump2ImagePreview(mediaInfoBeanList, 0);
        });
        HomeworkAnalysisBean.UserAnswer userAnswer = answerBean.getUserAnswer();
        // With no user answer the remark title is hidden and the method returns early, so the
        // remark text and image keep their layout defaults.
        if (userAnswer == null) {//老师未点评
            teacherTitle.setVisibility(View.GONE);
            return;
        }
        String currecting = userAnswer.getCurrecting();
        String currectingImg = userAnswer.getCurrectingImg();
        int currectingImgWidth = userAnswer.getCurrectingImgWidth();
        int currectingImgHeigh = userAnswer.getCurrectingImgHeigh();
        // The remark title is shown when either the remark text or the remark image is present.
        teacherTitle.setVisibility(TextUtils.isEmpty(currecting) && TextUtils.isEmpty(currectingImg) ? View.GONE : View.VISIBLE);

        // The remark image follows the same orientation sizing and URL suffix rule as the
        // explanation image.
        if (!TextUtils.isEmpty(currectingImg)) {
            teacherView.setVisibility(View.VISIBLE);
            if (currectingImgWidth > 0 && currectingImgHeigh > 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) teacherView.getLayoutParams();
                if (currectingImgWidth > currectingImgHeigh) {
                    currectingImg = currectingImg + "!parsing_w";
                    lp.height = (int) UnitUtil.dp2px(120);
                    lp.width = (int) UnitUtil.dp2px(160);
                } else {
                    currectingImg = currectingImg + "!parsing_h";
                    lp.height = (int) UnitUtil.dp2px(120);
                    lp.width = (int) UnitUtil.dp2px(90);
                }
                teacherView.setLayoutParams(lp);
            }
            Glide.with(mContext).load(currectingImg).placeholder(R.drawable.shape_ic_default_bg).error(R.drawable.shape_ic_default_bg).into(teacherView);
        }
        teacherTxt.setText(currecting);
        // The preview opens the remark image URL as stored.
        teacherView.setOnClickListener(v -> {
            List<MediaInfoBean> mediaInfoBeanList = new ArrayList<>();
            MediaInfoBean info = new MediaInfoBean();
            info.setRemotePath(userAnswer.getCurrectingImg());
            mediaInfoBeanList.add(info);
            MediaJumpUtils.jump2ImagePreview(mediaInfoBeanList, 0);
        });
    }


    /**
     * 答案合成
     */
    private String analysisAnswer(List<HomeworkOptionBean> list) {
        // Joins the labels of options whose isTrue is "1", using the option's index into
        // testAnswer. Example: flags 0,1,0,1 give the second and fourth labels separated by a
        // full-width comma. A null or empty list gives "".
        StringBuilder builder = new StringBuilder();
        if (null == list || list.size() <= 0) {
            return builder.toString();
        }
        for (int i = 0; i < list.size(); i++) {
            HomeworkOptionBean bean = list.get(i);
            if (bean.getIsTrue().equals("1")) {
                // The separator is added only once the builder already holds a label, so there is
                // no leading comma.
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append("，");
                }
                builder.append(testAnswer[i]);
            }
        }
        return builder.toString();
    }

    /**
     * 图片信息转换
     */
    private List<MediaInfoBean> analysisAnswerImage(HomeworkAnalysisBean.UserAnswer userAnswer) {
        // answerImg holds a JSON array of image URLs, which is parsed with fastjson and turned
        // into one MediaInfoBean per URL in order. An empty string gives an empty list.
        List<MediaInfoBean> list = new ArrayList<>();
        String answerImg = userAnswer.getAnswerImg();
        if (!TextUtils.isEmpty(answerImg)) {
            List<String> listImages = JSON.parseObject(answerImg, new TypeReference<List<String>>() {
            });
            for (int i = 0; i < listImages.size(); i++) {
                MediaInfoBean bean = new MediaInfoBean();
                bean.setRemotePath(listImages.get(i));
                list.add(bean);
            }
        }

        return list;
    }
}
