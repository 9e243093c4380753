/*
 * Shows one choice question's options as tappable rows and keeps the ids of the chosen options.
 * Options arrive through refresh and earlier answers through setSelectedIds. Row taps reach
 * onClick only through the item listener the owner sets; the pager adapter's listener calls
 * onClick with the tapped option's id. Each change to selectedIds triggers notifyDataSetChanged,
 * and binding styles a row as chosen when its option id is in selectedIds. getData turns the
 * selection back into the comma-separated form that setSelectedIds reads.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;
import com.renvelio.mfb.course.bean.HomeworkOptionBean;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;
import com.renvelio.mfb.course.utils.MediaJumpUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeworkOptionAdapter extends RecyclerView.Adapter<HomeworkOptionAdapter.OptionViewHodler>{

    private Context mContext;
    private List<HomeworkOptionBean> data;
    /**
     * Row labels from a string-array resource, read once in the constructor. Binding takes entry
     * [position], so the array needs at least as many entries as there are options.
     */
    private String[] testAnswer;
    private IOnItemClickListener<HomeworkOptionBean> listener;
    /**
     * Chosen option ids in the order they were picked. refresh does not clear this list, because
     * refresh replaces only the options.
     */
    private List<Integer> selectedIds;
    private int type;  //1--单选 2--多选

    public HomeworkOptionAdapter(Context context,int type){
        this.mContext = context;
        this.type = type;
        this.selectedIds = new ArrayList<>();
        data = new ArrayList<>();
        testAnswer = BaseApplication.getInstance().getResources().getStringArray(R.array.homework_answer);
    }

    /**
     * A null list is ignored and keeps the current options; otherwise the options are replaced and
     * every row rebinds.
     */
    public void refresh(List<HomeworkOptionBean> list){
        if(null != list){
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置选中状态
     * @param ids
     */
    public void setSelectedIds(String ids){
        // Expects comma-separated integers such as "2,5", giving [2,5]. An empty string (an
        // unanswered question) selects nothing; a piece like " 5" makes parseInt throw.
        selectedIds.clear();
        String[] idArray = ids.split(",");
        for (String s :idArray){
            if(!TextUtils.isEmpty(s)){
                selectedIds.add(Integer.parseInt(s));
            }
        }

        notifyDataSetChanged();
    }


    /**
     * 给定item点击事件
     * @param optionId
     */
    public void onClick(Integer optionId){
        if(type == 1){  //单选
            // Tapping the chosen option again keeps it, so a single-choice answer can be changed
            // but not cleared: with [2], tapping 2 leaves [2] and tapping 5 gives [5].
            if(selectedIds.contains(optionId)){
                return;
            }
            selectedIds.clear();
            selectedIds.add(optionId);
        }else{
        // Any type other than 1 toggles: with [2], tapping 5 gives [2,5], and tapping 2 after that
        // gives [5].
        if(selectedIds.contains(optionId)){
            // optionId is an Integer, so this calls remove(Object) and removes that id value, not
            // the element at that index.
            selectedIds.remove(optionId);
        }else{
            selectedIds.add(optionId);
        }
        }
        notifyDataSetChanged();
    }

    /**
     * Joins ids in tap order, not sorted: tapping 5 then 2 gives "5,2". The output can be read
     * back by setSelectedIds. Returns "" when nothing is selected.
     */
    public String getData(){
        if(selectedIds == null || selectedIds.size() == 0){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0 ;i < selectedIds.size(); i++){
            sb.append(selectedIds.get(i));
            // A comma goes only between ids, so [5,2] becomes "5,2" with no trailing comma.
            if(i<selectedIds.size() - 1){
                sb.append(",");
            }
        }

        return sb.toString();
    }

    public void setOnItemClickListener(IOnItemClickListener<HomeworkOptionBean> listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHodler(LayoutInflater.from(mContext).inflate(R.layout.adapter_homework_option,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHodler hodler, int position) {
        HomeworkOptionBean bean = data.get(position);

        //图片
        if(!TextUtils.isEmpty(bean.getImg())){
            // Rows are recycled, so visibility is set in both branches; otherwise an image from a
            // previously bound option could stay visible.
            hodler.contentIV.setVisibility(View.VISIBLE);
            Glide.with(mContext).
                    load(bean.getImg()).
                    placeholder(R.drawable.shape_ic_default_bg).
                    error(R.drawable.shape_ic_default_bg).
                    into(hodler.contentIV);
        }else{
            hodler.contentIV.setVisibility(View.GONE);
        }
        //描述信息
        hodler.contentTv.setText(bean.getOption());
        //index
        hodler.numberTv.setText(testAnswer[position]);

        // The row's look depends on its option id, not its position, so a selection stays correct
        // even if the options are reordered by refresh.
        if(selectedIds.contains(bean.getId())){ //选中
            hodler.rootRl.setBackgroundResource(R.drawable.shape_homework_option_bg_select);
            hodler.numberTv.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
            hodler.contentTv.setTextColor(mContext.getResources().getColor(R.color.color_4073FA));
        }else{
            hodler.rootRl.setBackgroundResource(R.drawable.shape_homework_option_bg_default);
            hodler.numberTv.setTextColor(mContext.getResources().getColor(R.color.color_4073FA));
            hodler.contentTv.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }


        // Only reports the tap; the selection changes only if the listener calls onClick.
        hodler.rootRl.setOnClickListener(v -> {
            if(null != listener){
                listener.onItemClick(bean,position);
            }
        });

        // Opens a one-item preview of this option's image. The view is gone when the option has no
        // image, so this listener only runs for a non-empty path.
        hodler.contentIV.setOnClickListener(v -> {
            List<MediaInfoBean> mediaBeans = new ArrayList<>();
            MediaInfoBean mediaBean = new MediaInfoBean();
            mediaBean.setRemotePath(bean.getImg());
            mediaBeans.add(mediaBean);
            MediaJumpUtils.jump2ImagePreview(mediaBeans,0);
        });
    }

    @Override
    public int getItemCount() {
        return data == null?0:data.size();
    }

    /**
     * Holds each row's views, looked up once when the row is inflated.
     */
    public static class OptionViewHodler extends RecyclerView.ViewHolder{

        LinearLayout rootRl;
        TextView numberTv;
        View dividingLineV;
        ImageView contentIV;
        TextView contentTv;

        public OptionViewHodler(@NonNull View itemView) {
            super(itemView);
            rootRl = itemView.findViewById(R.id.rl_homework_option_adapter);
            numberTv = itemView.findViewById(R.id.tv_homework_option_adapter_number);
            dividingLineV = itemView.findViewById(R.id.v_homework_option_adapter);
            contentIV = itemView.findViewById(R.id.iv_homework_option_adapter);
            contentTv = itemView.findViewById(R.id.tv_homework_option_adapter_content);
        }
    }
}
