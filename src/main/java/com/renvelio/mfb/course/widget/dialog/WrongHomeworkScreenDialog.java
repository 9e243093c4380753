/*
 * Presents a bottom list dialog where the user picks one lesson, or the allRl row for none in
 * particular, and reports the choice through the inherited listener. initData keeps the list and
 * initView binds it to a vertical RecyclerView, so the list has to be stored before the view is
 * built. Every choice dismisses the dialog first, while the close icon only dismisses. onResume
 * sizes the window to full width and 303dp height.
 */
package com.renvelio.mfb.course.widget.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.WrongHomeworkScreenAdapter;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.utils.UnitUtil;

import java.util.List;

public class WrongHomeworkScreenDialog extends BaseListBottomDialog<WrongHomeworkBean.Lesson> {

    private List<WrongHomeworkBean.Lesson> datas;
    private RecyclerView recyclerView;
    private WrongHomeworkScreenAdapter adapter;
    private ImageView closeIv;
    private RelativeLayout allRl;

    @Override
    protected int setLayout() {
        return R.layout.dialog_wrong_homework_screen;
    }

    @Override
    protected void initData(List<WrongHomeworkBean.Lesson> datas) {
        this.datas = datas;
    }

    @Override
    protected void initView(View v) {

        recyclerView = v.findViewById(R.id.rv_screen_adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new WrongHomeworkScreenAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Refreshes with whatever initData stored; if it was never called this passes null.
        adapter.refresh(datas);

        allRl = v.findViewById(R.id.rl_screen_adapter);
        allRl.setOnClickListener(view -> {

            dismiss();
            if (listener != null) {
                // A null lesson with position 0 marks the allRl choice; the first list item also
                // reports position 0, so listeners must check the lesson for null to tell them
                // apart.
                listener.onItemClick(null, 0);
            }
        });

        adapter.setListener((lesson, position) -> {

            dismiss();
            if (listener != null) {
                listener.onItemClick(lesson, position);
            }
        });

        closeIv = v.findViewById(R.id.iv_screen_adapter);
        closeIv.setOnClickListener(view -> dismiss());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, once the dialog window exists, replacing the default window size.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) UnitUtil.dp2px(303));
    }
}
