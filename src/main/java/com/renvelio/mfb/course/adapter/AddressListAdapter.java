/*
 * Shows address entries in a RecyclerView, one row per entry with name, phone and a combined
 * address line. The adapter keeps its own list, which refresh replaces wholesale. Each row's edit
 * icon reports its entry and position back through an optional listener.
 */
package com.renvelio.mfb.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.AddressListBean;
import com.renvelio.mfb.course.listener.IOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Holds a copy of the entries passed to refresh, so later changes to the caller's list do not
     * show until refresh runs again.
     */
    private List<AddressListBean> datas;
    private IOnItemClickListener<AddressListBean> listBeanIOnItemClickListener;

    public AddressListAdapter(Context context) {
        mContext = context;
        datas = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current rows stay. An empty list clears all rows.
     */
    public void refresh(List<AddressListBean> dayList) {
        if (dayList != null) {
            datas.clear();
            datas.addAll(dayList);
            notifyDataSetChanged();
        }
    }

    public void setListBeanIOnItemClickListener(IOnItemClickListener<AddressListBean> listBeanIOnItemClickListener) {
        this.listBeanIOnItemClickListener = listBeanIOnItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_address_list, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        AddressListBean bean = datas.get(position);
        holder.nameTv.setText(bean.getName());
        holder.phoneTv.setText(bean.getMobile());
        // Parts are joined with no separator: province A, city B, area C and addr D show as ABCD.
        // A null part appears as the text null.
        holder.addressTv.setText(String.format("%s%s%s%s", bean.getProvince(), bean.getCity(), bean.getArea(), bean.getAddr()));
        holder.editIv.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still gets clicks. With
            // none set, the tap does nothing.
            if (listBeanIOnItemClickListener != null) {
                listBeanIOnItemClickListener.onItemClick(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, phoneTv, addressTv;
        ImageView editIv;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_adapter_address_list_name);
            phoneTv = itemView.findViewById(R.id.tv_adapter_address_list_phone);
            addressTv = itemView.findViewById(R.id.tv_adapter_address_list_address);
            editIv = itemView.findViewById(R.id.iv_adapter_address_list_edit);
        }
    }

}
