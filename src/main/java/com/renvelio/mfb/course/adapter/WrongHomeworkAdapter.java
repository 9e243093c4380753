/*
 * Lists wrong questions and offers a batch-delete mode. Outside that mode, a row click goes to the
 * item listener with the bean and its bound position. In that mode, each row shows a selection
 * icon, and a click toggles the question's id in a shared selection set and reports the set and
 * the item count to the delete listener. setBatchM and setDeleteAll change the mode or the set and
 * then rebind every row, and refresh replaces the items.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.HomeworkAnalysisBean;
import com.renvelio.mfb.course.bean.WrongHomeworkBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.UnitUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WrongHomeworkAdapter extends RecyclerView.Adapter<WrongHomeworkAdapter.WrongViewHodler> {
    private Context mContext;
    private List<WrongHomeworkBean> datas;
    private IOnItemClickListener<WrongHomeworkBean> listener;
    /**
     * Question ids chosen for deletion. Items with the same id share one entry, and neither
     * refresh nor setBatchM clears the set.
     */
    private HashSet<Integer> deleteDatas;
    private boolean batchM;//是否进入批量删除模式
    private IDeleteDataListener deleteDataListener;

    public WrongHomeworkAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<>();
        deleteDatas = new HashSet<>();
    }

    /**
     * Select-all puts every item's id in the set, bound or not; clearing it empties the set.
     */
    public void setDeleteAll(boolean deleteAll) {
        deleteDatas.clear();
        if (deleteAll) {
            for (WrongHomeworkBean bean : datas) {
                deleteDatas.add(bean.getQuestionId());
            }
        }
        notifyDataSetChanged();
    }

    public boolean isBatchM() {
        return batchM;
    }

    public void setBatchM(boolean batchM) {
        this.batchM = batchM;
        notifyDataSetChanged();
    }

    /**
     * A null list empties the adapter instead of being ignored.
     */
    public void refresh(List<WrongHomeworkBean> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setListener(IOnItemClickListener<WrongHomeworkBean> listener) {
        this.listener = listener;
    }

    public void setDeleteDataListener(IDeleteDataListener deleteDataListener) {
        this.deleteDataListener = deleteDataListener;
    }

    @androidx.annotation.NonNull
    @Override
    public WrongViewHodler onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        return new WrongViewHodler(LayoutInflater.from(mContext).inflate(R.layout.adapter_wrong_homework, parent, false));
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull WrongViewHodler hodler, int position) {
        WrongHomeworkBean bean = datas.get(position);
        HomeworkAnalysisBean analysisBean = bean.getHomeworkBean();
        if (analysisBean == null) {
            // A recycled row keeps nothing of the item it showed before.
            hodler.titleTv.setText(null);
            hodler.linearLayout.setOnClickListener(null);
            return;
        }
        hodler.titleTv.setText(analysisBean.getTitle());
        // The cast needs relativeLayout to sit in a LinearLayout. In batch mode the right margin
        // drops to 0 beside the shown icon; otherwise the icon is gone and the margin is
        // dp2px(15).
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hodler.relativeLayout.getLayoutParams();
        if (batchM) {
            hodler.imageView.setVisibility(View.VISIBLE);
            lp.rightMargin = 0;
        } else {
            hodler.imageView.setVisibility(View.GONE);
            lp.rightMargin = (int) UnitUtil.dp2px(15);
        }
        // Both branches set the icon and the margin on every bind, so a recycled row never keeps
        // the other mode's look.
        hodler.relativeLayout.setLayoutParams(lp);
        // Every bind shows the row's selection from the set. It then reports the whole set
        // together with the full item count.
        hodler.imageView.setSelected(deleteDatas.contains(bean.getQuestionId()));
        if (deleteDataListener != null) {
            deleteDataListener.onDelete(deleteDatas, datas.size());
        }
        hodler.linearLayout.setOnClickListener(view -> {
            if (batchM) {
                // The toggle reads the icon, which the bind set from the set: a selected icon
                // removes the id, an unselected one adds it, and the icon flips first.
                boolean isSelect = hodler.imageView.isSelected();
                hodler.imageView.setSelected(!isSelect);
                if (isSelect) {
                    deleteDatas.remove(bean.getQuestionId());
                } else {
                    deleteDatas.add(bean.getQuestionId());
                }
                if (deleteDataListener != null) {
                    deleteDataListener.onDelete(deleteDatas, datas.size());
                }
            } else {
                if (listener != null) {
                    // Outside batch mode, position is the value captured at this bind.
                    listener.onItemClick(bean, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Keeps each row's views, found by id once per inflated row; root is the clickable
     * LinearLayout, and rl_wrong_homewrok is the block whose margin changes.
     */
    public static class WrongViewHodler extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        RelativeLayout relativeLayout;
        ImageView imageView;
        TextView titleTv;

        public WrongViewHodler(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.root);
            relativeLayout = itemView.findViewById(R.id.rl_wrong_homewrok);
            imageView = itemView.findViewById(R.id.iv_wrong_homewrok);
            titleTv = itemView.findViewById(R.id.tv_wrong_homewrok);
        }
    }

    /**
     * Receives the adapter's own selection set, not a copy, plus the total item count; e.g. 3 of
     * 10 rows picked gives a set of size 3 and a total of 10. It fires on every bind and every
     * toggle.
     */
    public interface IDeleteDataListener {
        void onDelete(HashSet<Integer> hashSet, int total);
    }
}
