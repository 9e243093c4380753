/*
 * Hosts three bottom tabs, switching fragments when a RadioGroup button is checked. A SparseArray
 * maps each button id to its fragment, and only the course tab's fragment is added at startup.
 * Each checked change hides the fragment of the currently shown id and shows the newly checked
 * one, adding it to the container on first use. currentShowFragment holds the id of the visible
 * tab and must match a key of the array.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseFragment;
import com.renvelio.mfb.course.ui.fragment.MineFragment;
import com.renvelio.mfb.course.ui.fragment.MyCourseFragment;
import com.renvelio.mfb.course.ui.fragment.WrongHomeworkFragment;
import com.renvelio.mfb.course.utils.JumpUtil;
import com.renvelio.mfb.course.utils.UpgradeUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "MainActivity";


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private RadioGroup radioGroup;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Keyed by radio button id, so onCheckedChanged looks fragments up directly from checkedId
     * without a switch.
     */
    private SparseArray<BaseFragment> mFragmentSparseArray;
    private MineFragment mineFragment;
    private WrongHomeworkFragment wrongHomeworkFragment;
    private MyCourseFragment myCourseFragment;



    /**
     * Holds the radio button id of the tab whose fragment is visible, not an index; it starts as
     * the course tab.
     */
    private int currentShowFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;   //是否使用全屏模式
    }

    @Override
    protected void onCreate() {
        initView();
        initFragment();
        //检查app版本更新
        UpgradeUtil.checkUpgrade(true,this);
        JumpUtil.thirdPatryOpen();

    }


    private void initView() {
        radioGroup = findViewById(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void initFragment() {
        mFragmentSparseArray= new SparseArray<>();
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        if (myCourseFragment==null){
            myCourseFragment = new MyCourseFragment();
        }
        if (wrongHomeworkFragment == null) {
            wrongHomeworkFragment = new WrongHomeworkFragment();
        }

        mFragmentSparseArray.append(R.id.rb_main_mycourse_tab,myCourseFragment);
        mFragmentSparseArray.append(R.id.rb_main_wrong_homework_tab,wrongHomeworkFragment);
        mFragmentSparseArray.append(R.id.rb_main_mine_tab,mineFragment);

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        currentShowFragment= R.id.rb_main_mycourse_tab;
        // Only the course fragment is added here; the other two are added the first time their tab
        // is checked. commitAllowingStateLoss lets the commit proceed even after state has been
        // saved.
        transaction.add(R.id.fl_main_content,myCourseFragment,myCourseFragment.getTAG()).show(myCourseFragment).commitAllowingStateLoss();


    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        transaction = fragmentManager.beginTransaction();
        // Checking the tab that is already visible does nothing, so no empty transaction is
        // committed.
        if(currentShowFragment!=checkedId){
            BaseFragment hideFragment = mFragmentSparseArray.get(currentShowFragment);
            BaseFragment showFragment = mFragmentSparseArray.get(checkedId);
            // isAdded keeps a fragment from being added twice; after the first visit, switching
            // tabs only hides and shows fragments, keeping their views and state.
            if(!showFragment.isAdded())
                transaction.hide(hideFragment).add(R.id.fl_main_content,showFragment,showFragment.getTAG()).show(showFragment).commitAllowingStateLoss();
            else
                transaction.hide(hideFragment).show(showFragment).commitAllowingStateLoss();
            currentShowFragment=checkedId;
        }
    }




    @Override
    protected void destroy() {

    }

    public void showCourse(){
        // Checking the button fires onCheckedChanged, which performs the switch; if the course tab
        // is already current, nothing changes.
        radioGroup.check(R.id.rb_main_mycourse_tab);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
