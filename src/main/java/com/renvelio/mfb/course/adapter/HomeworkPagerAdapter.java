/*
 * Builds one ViewPager page per homework question. Type 3 gets a short-answer page with a text box
 * and a horizontal list of answer images, and every other type gets a choice page with a nested
 * HomeworkOptionAdapter. instantiateItem first calls initSaqView or initCqView, which leave the
 * new page in the shared taskView field. It then fills the common header (type label, title and
 * optional title image) and tags the page with its position. The owner passes a page view to
 * initCqAnswer, initSaqAnswer and refreshSaqAnswerImg to restore or add answers, and to getAnswer
 * to read them back. The context must be a HomeworkActivity, because getItemPosition casts it to
 * one.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.bean.HomeworkAnswerLocalBean;
import com.renvelio.mfb.course.bean.HomeworkBean;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.ui.activity.homework.HomeworkActivity;
import com.renvelio.mfb.course.utils.MediaJumpUtils;
import com.renvelio.mfb.course.utils.UnitUtil;
import com.renvelio.mfb.course.utils.softkey.SoftKeyboardUtils;
import com.renvelio.mfb.course.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeworkPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Set by initSaqView or initCqView and read straight afterwards in instantiateItem. It points
     * to the page built most recently, not necessarily the page on screen.
     */
    private View taskView;
    private List<HomeworkBean> data;
    private IOnClickImgBtnClickListener imgBtnClickListener;

    public HomeworkPagerAdapter(Context context){
        this.mContext = context;
        data = new ArrayList<>();
    }

    /**
     * A null list is ignored. Otherwise the questions are replaced, and the pager then asks
     * getItemPosition about each live page.
     */
    public void refresh(List<HomeworkBean> list){
        if(null != list){
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ?0:data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so key and view are
        // matched by identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        final HomeworkBean bean = data.get(position);
        final int taskType = data.get(position).getType();
        final String titleUrl = data.get(position).getImg();

        if(taskType == 3){  //简答
            initSaqView(container,position);
        }else{  //选择
            initCqView(container,position);
        }

        // getItemPosition casts this tag to Integer, so every page built here must carry it.
        taskView.setTag(position);  //记录当前位置

        TextView typeTv = taskView.findViewById(R.id.tv_homework_pager_adapter_type);
        TextView titleTv = taskView.findViewById(R.id.tv_homework_pager_adapter_title);
        ImageView titleImgIV = taskView.findViewById(R.id.iv_homework_pager_adapter_title_iv);

        int imgWidth = bean.getTitleImgWidth();
        int imgHeigh = bean.getTitleImgHeigh();
        // The title image fits a box as wide as the screen minus 30dp of side margins and at most
        // 80dp tall.
        int defMaxWidth = (int)(UnitUtil.getScreenWidth()-UnitUtil.dp2px(15+15));
        float defMaxHigh = UnitUtil.dp2px(80);
        if(TextUtils.isEmpty(titleUrl)){
            titleImgIV.setVisibility(View.GONE);
        }else{
            titleImgIV.setVisibility(View.VISIBLE);

            // If either size is missing or zero, the inflated layout params are left unchanged and
            // only the image is loaded.
            if(imgHeigh>0&&imgWidth>0){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleImgIV.getLayoutParams();
                // Compares height-to-width ratios, and an image taller than the box gets its
                // height capped. Take a 330x80 px box (ratio about 0.24). An image 200 wide and
                // 400 high (ratio 2) gets height 80 and width 80/2 = 40. An image 1000 wide and
                // 100 high (ratio 0.1) gets width 330 and height 33.
                if((float)imgHeigh/imgWidth>defMaxHigh/defMaxWidth){
                    //根据hiegh计算widht
                    lp.height = (int)defMaxHigh;
                    lp.width = (int)(defMaxHigh/((float)imgHeigh/imgWidth));
                }else{
                    lp.height = (int)(defMaxWidth*((float)imgHeigh/imgWidth));
                    lp.width = defMaxWidth;
                }
                titleImgIV.setLayoutParams(lp);
            }

            Glide.with(mContext).
                    load(titleUrl).
                    placeholder(R.drawable.shape_ic_default_bg).
                    error(R.drawable.shape_ic_default_bg).
                    into(titleImgIV);
        }
        //题目类型
        switch (taskType){
            case 2: //多选
                typeTv.setText(mContext.getString(R.string.homework_type_mulit_option));
                break;
            case 3: //简答
                typeTv.setText(mContext.getString(R.string.homework_type_saq));
                break;
            case 1: //单选
            default:
                typeTv.setText(mContext.getString(R.string.homework_type_sigle_option));
                break;
        }

        // 题目内容
        titleTv.setText(data.get(position).getTitle());

        // Opens a one-item preview of the title image. The view is gone when there is no title
        // image, so this listener only runs when a URL exists.
        titleImgIV.setOnClickListener(v -> {
            List<MediaInfoBean> mediaBeans = new ArrayList<>();
            MediaInfoBean mediaBean = new MediaInfoBean();
            mediaBean.setRemotePath(titleUrl);
            mediaBeans.add(mediaBean);
            MediaJumpUtils.jump2ImagePreview(mediaBeans,0);
        });
        // The page is attached here because initSaqView and initCqView inflate it without
        // attaching it.
        container.addView(taskView);
        return taskView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        View view = (View) object;
        HomeworkActivity homeworkActivity = (HomeworkActivity)mContext;
        // Only the page at the activity's current position reports POSITION_NONE. A
        // notifyDataSetChanged therefore destroys and rebuilds just that page, with new empty
        // answer views, while the other pages keep their views and typed answers.
        if(homeworkActivity.getCurrentPosition() == ((Integer)view.getTag()).intValue()){
            return POSITION_NONE;
        }else{
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void initSaqView(ViewGroup container,int position){
        taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_pager_saq,container,false);

        // The add-image tap is only forwarded to imgBtnClickListener; this adapter adds no image
        // here.
        RelativeLayout addIV = taskView.findViewById(R.id.rl_homework_pager_adapter_saq_camera);

        addIV.setOnClickListener(v -> {
            if(null != imgBtnClickListener){
                imgBtnClickListener.onBtnClick();
            }
        });

        //删除图片提示
        TextView deletTipTv = taskView.findViewById(R.id.tv_homework_pager_adapter_saq_delet_img_tip);
        //整个布局
        RelativeLayout rootRl = taskView.findViewById(R.id.rl_homework_pager_adapter_saq);
        //输入框
        EditText contentEt = taskView.findViewById(R.id.et_homework_pager_adapter_saq);
        //添加整个布局点击事件
        rootRl.setOnClickListener(v -> {
            // requestFocus does nothing on a view that is not focusable, so focusability is set
            // first, and then the keyboard is shown for the box.
            contentEt.setFocusable(true);
            contentEt.requestFocus();
            SoftKeyboardUtils.showSoftKeyboard(mContext,contentEt);
        });

        RecyclerView rv = taskView.findViewById(R.id.rv_homework_pager_adapter_saq);

        rv.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
        HomeworkSaqImageAdapter saqImageAdapter = new HomeworkSaqImageAdapter(mContext);
        rv.setAdapter(saqImageAdapter);
        // 作答图片点击事件
        saqImageAdapter.setOnItemClickListener((t, position1) -> {
            List<MediaInfoBean> mediaBeans = new ArrayList<>();
            mediaBeans.add(t);
            MediaJumpUtils.jump2ImagePreview(mediaBeans,0);
        });
        //作答图片长按事件
        saqImageAdapter.setOnItemLongClickListener((t, position1) -> showDeletImgDialog(saqImageAdapter, position1));

        // Every change in the image adapter goes through notifyDataSetChanged, which reaches
        // onChanged. Nothing runs when the page is created, so the first visibility is whatever
        // the layout sets.
        saqImageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                deletTipTv.setVisibility(saqImageAdapter.getItemCount() == 0 ?View.GONE:View.VISIBLE);
                rv.setVisibility(saqImageAdapter.getItemCount() == 0 ?View.GONE:View.VISIBLE);
                // The add button hides at three images: with two images it shows, after a third is
                // added it is gone, and deleting one brings it back.
                addIV.setVisibility(saqImageAdapter.getItemCount()<3?View.VISIBLE:View.GONE);
            }
        });

    }


    private void initCqView(ViewGroup container,int position){
        taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_pager_cq,container,false);
        RecyclerView optionRv = taskView.findViewById(R.id.rv_homework_pager_adapter_cq);
        // The question's type is passed on, and HomeworkOptionAdapter treats 1 as single choice
        // and any other value as multiple choice.
        HomeworkOptionAdapter adapter = new HomeworkOptionAdapter(mContext,data.get(position).getType());
        optionRv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL, false));
        optionRv.setAdapter(adapter);
        adapter.refresh(data.get(position).getOptions());
        // Each page wires up its own option adapter, so taps change only that question's
        // selection.
        adapter.setOnItemClickListener((t, position1) -> adapter.onClick(t.getId()));
    }

    private void showDeletImgDialog(HomeworkSaqImageAdapter adapter, int position){
        // An older delete dialog found under the same tag is dismissed before a new one is shown
        // under that tag.
        Fragment fragment = BaseApplication.getTopActivity().getSupportFragmentManager().findFragmentByTag("showDeletImgDialog");
        if(fragment instanceof BaseDialog){
            ((BaseDialog) fragment).dismiss();
        }
        // The left button runs no action of its own; only the right button deletes the image.
        new BaseDialog().init().setTouchCancelable(true).
                setContent(mContext.getString(R.string.homework_delte_img_tip)).
                setLeftBtnClickListener(() -> {

                }).setRightBtnClickListener(() -> {
                    // The long-pressed page's own image adapter, with the row position captured at
                    // long press; deletImg ignores out-of-range positions.
                    adapter.deletImg(position);
        }).show(BaseApplication.getTopActivity().getSupportFragmentManager(),"showDeletImgDialog");
    }


    /**
     * 设置初始化选择题答案
     * @param taskView
     * @param selectedIds
     */
    public void initCqAnswer(View taskView, String selectedIds){
        // An unanswered question has nothing to restore.
        if(TextUtils.isEmpty(selectedIds)){
            return;
        }

        RecyclerView optionRv = taskView.findViewById(R.id.rv_homework_pager_adapter_cq);

        // The cast holds for a choice page, because initCqView attached a HomeworkOptionAdapter to
        // this list.
        HomeworkOptionAdapter adapter = (HomeworkOptionAdapter) optionRv.getAdapter();
        if(null != adapter){
            adapter.setSelectedIds(selectedIds);
        }
    }

    public void initSaqAnswer(View taskView,List<MediaInfoBean> datas,String anwser){
        // Text and images are restored separately: empty text leaves the box as it is, and a null
        // or empty list leaves the images as they are.
        if(!TextUtils.isEmpty(anwser)){//文字信息
          EditText contentEt = taskView.findViewById(R.id.et_homework_pager_adapter_saq);
          contentEt.setText(anwser);
        }

        if(datas != null && datas.size()>0){//图片信息
            RecyclerView recyclerView = taskView.findViewById(R.id.rv_homework_pager_adapter_saq);

            HomeworkSaqImageAdapter adapter = (HomeworkSaqImageAdapter)recyclerView.getAdapter();
            if(null != adapter){
                adapter.setSelectedImg(datas);
            }
        }
    }

    /**
     * 更新作答图片
     * @param taskView
     * @param mediaInfoBean
     */
    public void refreshSaqAnswerImg(View taskView,MediaInfoBean mediaInfoBean){
        RecyclerView recyclerView = taskView.findViewById(R.id.rv_homework_pager_adapter_saq);
        HomeworkSaqImageAdapter adapter = (HomeworkSaqImageAdapter)recyclerView.getAdapter();
        if(null != adapter){
            // addImg drops a bean that is null or has no remote path, so such an image never
            // appears on the page.
            adapter.addImg(mediaInfoBean);
        }
    }

    public HomeworkAnswerLocalBean getAnswer(View view,int position){
        // For an out-of-range position this empty bean is returned without a question id. An
        // in-range question with no answer returns null instead, so callers must handle both
        // cases.
        HomeworkAnswerLocalBean answerLocalBean = new HomeworkAnswerLocalBean();
        HomeworkBean homeworkBean = getCurrentData(position);

        if(null == homeworkBean){
            return answerLocalBean;
        }

        answerLocalBean.setQuestionId(homeworkBean.getId());

        if(homeworkBean.getType() == 3) { //简答
            String anwser = ((EditText)view.findViewById(R.id.et_homework_pager_adapter_saq)).getText().toString();
            HomeworkSaqImageAdapter adapter = (HomeworkSaqImageAdapter)((RecyclerView)view.findViewById(R.id.rv_homework_pager_adapter_saq)).getAdapter();
            List<MediaInfoBean> pics = null;
            if(null != adapter){
                // This is the image adapter's own list, not a copy, so later changes on the page
                // show through in the returned bean.
                pics = adapter.getDatas();
            }

            // A short answer counts as answered if it has either text or at least one image.
            if((null == pics || pics.size() == 0) && TextUtils.isEmpty(anwser)){
                return null;
            }

            answerLocalBean.setAnswer(anwser);
            answerLocalBean.setAnswerImg(pics);
        }else{
            HomeworkOptionAdapter adapter = (HomeworkOptionAdapter)((RecyclerView)view.findViewById(R.id.rv_homework_pager_adapter_cq)).getAdapter();
            String answerContent = "";
            if(null != adapter){
                answerContent = adapter.getData();
            }

            // An empty selection string means no option was picked.
            if(TextUtils.isEmpty(answerContent)){
                return null;
            }

            answerLocalBean.setAnswer(answerContent);
            answerLocalBean.setAnswerImg(null);
        }

        return answerLocalBean;
    }

    public HomeworkBean getCurrentData(int position){
        // Returns null for a negative position or one at or past the end, for example position 3
        // when there are three questions.
        if (null == data || position < 0 || data.size() <= position){
            return null;
        }
        return data.get(position);
    }

    /**
     * Called when the add-image button on any short-answer page is tapped; one listener serves all
     * pages.
     */
    public interface IOnClickImgBtnClickListener{
        void onBtnClick();
    }

    public void setOnClickImgBtnClickListener(IOnClickImgBtnClickListener listener){
        this.imgBtnClickListener = listener;
    }
}
