/*
 * Builds one page per wrong question for a ViewPager. instantiateItem has initSaqView build a
 * short-answer page for type 3 and initCqView a choice page for any other type, then fills the
 * title text and title image and attaches the page. Both builders inflate into the shared taskView
 * field and then call initAnalysis, which reads that field, so inflation must come before any
 * lookup on the page. Each page's remove control hands its question and built-for position to the
 * listener. getItemPosition uses the hosting activity's current position to decide which pages a
 * data change rebuilds.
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

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.bean.HomeworkAnalysisBean;
import com.renvelio.mfb.course.bean.HomeworkOptionBean;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.ui.activity.homework.WrongHomeworkAnalysisActivity;
import com.renvelio.mfb.course.utils.MediaJumpUtils;
import com.renvelio.mfb.course.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class WrongHomeworkAnalysisPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<WrongHomeworkBean> data;
    /**
     * The page being built. The next instantiateItem call replaces it, so it must not be read for
     * an earlier page.
     */
    private View taskView;
    /**
     * Labels read from resources through the application instance when the adapter is built;
     * analysisAnswer takes the entry at the index of each correct option.
     */
    private String[] testAnswer = BaseApplication.getInstance().getResources().getStringArray(R.array.homework_answer);
    //删除错题事件监听
    private IOnItemClickListener<WrongHomeworkBean> listener;

    public WrongHomeworkAnalysisPagerAdapter(Context context) {
        mContext = context;
        data = new ArrayList<>();
    }

    //刷新数据
    public void refresh(List<WrongHomeworkBean> list) {
        // A null list is ignored and keeps the current pages; otherwise notifyDataSetChanged
        // rebuilds the pages that getItemPosition marks.
        if (list != null) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setListener(IOnItemClickListener<WrongHomeworkBean> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every item needs a homework bean: its type and title image are read here, before the
        // builders' own null checks.
        HomeworkAnalysisBean analysisBean = data.get(position).getHomeworkBean();
        int type = analysisBean.getType();
        String titleImg = analysisBean.getTitleImg();
        if (type == 3) {
            initSaqView(container, position);
        } else {
            initCqView(container, position);
        }
        // The tag records the position this page was built for; getItemPosition compares it with
        // the activity's current position.
        taskView.setTag(position);
        TextView typeTv = taskView.findViewById(R.id.tv_homework_pager_adapter_type);
        typeTv.setVisibility(View.GONE);
        TextView titleTv = taskView.findViewById(R.id.tv_homework_pager_adapter_title);
        ImageView titleIv = taskView.findViewById(R.id.iv_homework_pager_adapter_title_iv);
        int width = analysisBean.getTitleImgWidth();
        int heigh = analysisBean.getTitleImgHeigh();
        int maxW = (int) (UnitUtil.getScreenWidth() - UnitUtil.dp2px(30));
        float maxH = UnitUtil.dp2px(80);
        if (TextUtils.isEmpty(titleImg)) {
            titleIv.setVisibility(View.GONE);
        } else {
            titleIv.setVisibility(View.VISIBLE);
            // A missing or zero size leaves the layout's own size in place and skips the division.
            if (width > 0 && heigh > 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleIv.getLayoutParams();
                // The image is fitted into a box maxW wide and maxH tall, keeping its ratio: a
                // ratio taller than the box caps the height, otherwise the width fills maxW. With
                // maxW 990 and maxH 240, an image 400 wide and 300 tall (ratio 0.75, above
                // 240/990) becomes 320 by 240, and one 1000 wide and 100 tall (ratio 0.1) becomes
                // 990 by 99.
                if ((float) heigh / width > maxH / maxW) {
                    lp.height = (int) maxH;
                    lp.width = (int) (maxH / heigh * width);
                } else {
                    lp.height = (int) (maxW / (float) width * heigh);
                    lp.width = maxW;
                }
                titleIv.setLayoutParams(lp);
            }
            Glide.with(mContext).load(titleImg)
                    .placeholder(R.drawable.shape_ic_default_bg)
                    .error(R.drawable.shape_ic_default_bg)
                    .into(titleIv);
        }
        // Type 2 gets homework_type_mulit_option, 3 gets homework_type_saq and anything else gets
        // homework_type_sigle_option, written into the label that was hidden above.
        switch (type) {
            case 2:
                typeTv.setText(mContext.getString(R.string.homework_type_mulit_option));
                break;
            case 3:
                typeTv.setText(mContext.getString(R.string.homework_type_saq));
                break;
            default:
                typeTv.setText(mContext.getString(R.string.homework_type_sigle_option));
                break;
        }
        titleTv.setText(analysisBean.getTitle());
        // Tapping the title image opens the image preview with only that remote path, at index 0.
        titleIv.setOnClickListener(view -> {
            List<MediaInfoBean> mediaInfoBeanList = new ArrayList<>();
            MediaInfoBean mediaInfoBean = new MediaInfoBean();
            mediaInfoBean.setRemotePath(titleImg);
            mediaInfoBeanList.add(mediaInfoBean);
            MediaJumpUtils.jump2ImagePreview(mediaInfoBeanList, 0);
        });
        // The same view is attached and returned, since isViewFromObject matches pages by
        // identity.
        container.addView(taskView);
        return taskView;
    }

    @Override
    public int getItemPosition(Object object) {
        // The page showing the activity's current position, where a question is removed, and the
        // pages after it, which move up one, return POSITION_NONE. notifyDataSetChanged therefore
        // recreates those and keeps the pages before it.
        View v = (View) object;
        // Every page gets an Integer tag in instantiateItem, and the cast below needs the
        // adapter's context to be a WrongHomeworkAnalysisActivity. With current position 2, pages
        // tagged 0 and 1 stay and pages tagged 2 or more are rebuilt.
        int tag = (int) v.getTag();
        WrongHomeworkAnalysisActivity homeworkAnalysisActivity = (WrongHomeworkAnalysisActivity) mContext;
        int currentItem = homeworkAnalysisActivity.getCurrentPosition();
        if (currentItem <= tag) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view itself, so it is removed directly rather than looked up by a
        // position that may have shifted.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //简答题
    private void initSaqView(ViewGroup container, int position) {
        WrongHomeworkBean bean = data.get(position);
        // On short-answer pages, the student answer, its list, the reference answer and the block
        // behind show-analysis start hidden; only the show-analysis button is visible.
        taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_analysis_pager_saq, container, false);
        TextView studentsAnswerTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_saq);
        studentsAnswerTv.setVisibility(View.GONE);
        RecyclerView adapterRv = taskView.findViewById(R.id.rv_homework_analysis_pager_adapter_saq);
        adapterRv.setVisibility(View.GONE);
        TextView referenceAnswerTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_answer);
        referenceAnswerTv.setVisibility(View.GONE);
        View adapterV = taskView.findViewById(R.id.v_homework_pager_adapter_saq);
        adapterV.setVisibility(View.GONE);
        TextView showAnslysisTv = taskView.findViewById(R.id.tv_homework_pager_adapter_saq_show_analysis);
        showAnslysisTv.setVisibility(View.VISIBLE);
        // The button hides itself and reveals the block; this state lives only in the page's
        // views, so a rebuilt page starts hidden again.
        showAnslysisTv.setOnClickListener(view -> {
            showAnslysisTv.setVisibility(View.GONE);
            adapterV.setVisibility(View.VISIBLE);
        });
        LinearLayout removeWrongHomeworkLy = taskView.findViewById(R.id.ll_remove_wrong_homework);
        removeWrongHomeworkLy.setOnClickListener(view -> {
            //删除错题
            if (listener != null) {
                // The listener gets this page's question and the position the page was built for.
                listener.onItemClick(bean, position);
            }
        });
        HomeworkAnalysisBean analysisBean = bean.getHomeworkBean();
        if (analysisBean != null) {
            initAnalysis(analysisBean, false);
        }
    }

    //选择题
    private void initCqView(ViewGroup container, int position) {
        taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_pager_cq, container, false);
        WrongHomeworkBean bean = data.get(position);
        RecyclerView adapterRv = taskView.findViewById(R.id.rv_homework_pager_adapter_cq);
        View adapterV = taskView.findViewById(R.id.v_homework_pager_analysis);
        TextView showAnslysisTv = taskView.findViewById(R.id.tv_homework_pager_adapter_cq_show_analysis);
        // Unlike the short-answer page, this one leaves the analysis block's starting visibility
        // to the layout.
        showAnslysisTv.setVisibility(View.VISIBLE);
        showAnslysisTv.setOnClickListener(view -> {
            showAnslysisTv.setVisibility(View.GONE);
            adapterV.setVisibility(View.VISIBLE);
        });
        LinearLayout removeWrongHomeworkLy = taskView.findViewById(R.id.ll_remove_wrong_homework);
        removeWrongHomeworkLy.setOnClickListener(view -> {
            //删除错题
            if (listener != null) {
                listener.onItemClick(bean, position);
            }
        });
        HomeworkAnalysisBean analysisBean = bean.getHomeworkBean();
        if (analysisBean != null) {
            // The option list uses a HomeworkOptionAdapter built for the question type, in a
            // vertical LinearLayoutManager, and is filled after the adapter is attached.
            HomeworkOptionAdapter adapter = new HomeworkOptionAdapter(mContext, analysisBean.getType());
            adapterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            adapterRv.setAdapter(adapter);
            adapter.refresh(analysisBean.getOptions());
            initAnalysis(analysisBean, true);
        }
    }

    /**
     * Fills the analysis part of the current taskView, so it must run after the page is inflated.
     * Teacher name, head and title are always hidden and the remove divider is shown. Choice
     * questions get the answer line from analysisAnswer, and short answers get the first option's
     * text and image. Both then get the parsing text and image.
     */
    private void initAnalysis(HomeworkAnalysisBean analysisBean, boolean isCQ) {
        TextView anslysisTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_analysis);
        ImageView anslysisIv = taskView.findViewById(R.id.iv_homework_analysis_pager_adapter_analysis);
        TextView teacherNameTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_teacher);
        teacherNameTv.setVisibility(View.GONE);
        ImageView teacherHeadIv = taskView.findViewById(R.id.iv_homework_analysis_pager_adapter_teacher);
        teacherHeadIv.setVisibility(View.GONE);
        TextView teacherAnswerTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter);
        TextView teacherTitleTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_teacher_title);//老师论述
        teacherTitleTv.setVisibility(View.GONE);
        View removeWrongV = taskView.findViewById(R.id.v_wrong_homerork_remove);
        removeWrongV.setVisibility(View.VISIBLE);
        ImageView rightIv = taskView.findViewById(R.id.iv_homework_analysis_pager_adapter_right);//正确答案
        TextView rightTv = taskView.findViewById(R.id.tv_homework_analysis_pager_adapter_right);
        String analysisIg = analysisBean.getParsingImg();//解析
        String anslysis = analysisBean.getParsing();
        if (isCQ) {
            //选择题
            teacherAnswerTv.setVisibility(View.VISIBLE);
            // The line is shown for every choice question, even when no option is marked correct
            // and the joined labels are empty.
            teacherAnswerTv.setText(String.format(mContext.getString(R.string.homework_anslysis_correct), analysisAnswer(analysisBean.getOptions())));
        } else {
            List<HomeworkOptionBean> optionBeans = analysisBean.getOptions();
            // A null or empty option list leaves the answer line and its text and image views as
            // the layout set them. Otherwise the fixed label shows, and the first option's text
            // and image each appear only when non-empty.
            if (optionBeans != null && optionBeans.size() > 0) {
                teacherAnswerTv.setVisibility(View.VISIBLE);
                teacherAnswerTv.setText("正确答案");
                HomeworkOptionBean optionBean = optionBeans.get(0);
                if (optionBean != null) {
                    if (!TextUtils.isEmpty(optionBean.getOption())) {
                        rightTv.setVisibility(View.VISIBLE);
                        rightTv.setText(optionBean.getOption());
                    }
                    if (!TextUtils.isEmpty(optionBean.getImg())) {
                        rightIv.setVisibility(View.VISIBLE);
                        int width = optionBean.getImgWidth();
                        int heigh = optionBean.getImgHeigh();
                        if (width > 0 && heigh > 0) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightIv.getLayoutParams();
                            // Wider than tall gets the 160 by 120 box; anything else, squares
                            // included, gets the 90 by 120 box, each through dp2px. Unknown sizes
                            // keep the layout size.
                            if (width > heigh) {//横图
                                lp.height = (int) UnitUtil.dp2px(120);
                                lp.width = (int) UnitUtil.dp2px(160);
                            } else {//竖图
                                lp.height = (int) UnitUtil.dp2px(120);
                                lp.width = (int) UnitUtil.dp2px(90);
                            }
                            rightIv.setLayoutParams(lp);
                        }
                        Glide.with(mContext).load(optionBean.getImg())
                                .placeholder(R.drawable.shape_ic_default_bg)
                                .error(R.drawable.shape_ic_default_bg)
                                .into(rightIv);
                    }
                }
            }
        }
        // The parsing image uses the same two boxes, and its URL gets a suffix by orientation only
        // when both sizes are positive; an image of unknown size loads from its plain URL.
        int width = analysisBean.getParsingImgWidth();
        int heigh = analysisBean.getParsingImgHeigh();
        if (!TextUtils.isEmpty(analysisIg)) {
            anslysisIv.setVisibility(View.VISIBLE);
            if (width > 0 && heigh > 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) anslysisIv.getLayoutParams();
                if (width > heigh) {//横图
                    analysisIg = analysisIg + "!parsing_w";
                    lp.height = (int) UnitUtil.dp2px(120);
                    lp.width = (int) UnitUtil.dp2px(160);
                } else {//竖图
                    analysisIg = analysisIg + "!parsing_h";
                    lp.height = (int) UnitUtil.dp2px(120);
                    lp.width = (int) UnitUtil.dp2px(90);
                }
                anslysisIv.setLayoutParams(lp);
            }
            Glide.with(mContext).load(analysisIg)
                    .placeholder(R.drawable.shape_ic_default_bg)
                    .error(R.drawable.shape_ic_default_bg)
                    .into(anslysisIv);
        }
        anslysisTv.setText(anslysis);
        // The preview opens the bean's parsing path as stored, without the suffix added above.
        anslysisIv.setOnClickListener(view -> {
            List<MediaInfoBean> mediaInfoBeanList = new ArrayList<>();
            MediaInfoBean mediaInfoBean = new MediaInfoBean();
            mediaInfoBean.setRemotePath(analysisBean.getParsingImg());
            mediaInfoBeanList.add(mediaInfoBean);
            MediaJumpUtils.jump2ImagePreview(mediaInfoBeanList, 0);
        });
    }

    //选择题答案解析
    private String analysisAnswer(List<HomeworkOptionBean> optionBeans) {
        // Walks the options in order and appends the testAnswer entry at the index of each option
        // whose isTrue is "1", with a full-width comma between labels; e.g. correct options at
        // indexes 0 and 2 give testAnswer[0], the comma, then testAnswer[2]. A null or empty list
        // returns an empty string.
        StringBuilder builder = new StringBuilder();
        if (optionBeans != null && optionBeans.size() > 0) {
            for (int j = 0; j < optionBeans.size(); j++) {
                if (optionBeans.get(j).getIsTrue().equals("1")) {
                    // The separator is added only once the builder already holds text.
                    if (!TextUtils.isEmpty(builder.toString())) {
                        builder.append("，");
                    }
                    builder.append(testAnswer[j]);
                }
            }
        }
        return builder.toString();
    }
}
