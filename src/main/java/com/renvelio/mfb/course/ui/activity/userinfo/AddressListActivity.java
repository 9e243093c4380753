/*
 * Shows the user's address in a list and lets them add or edit it. getAddress returns a single
 * AddressListBean, which is wrapped in a one-item list for the adapter, and a null or failed
 * result switches to the empty view. The add button opens AddAddressActivity blank, and tapping a
 * row opens it with that bean. The activity registers with EventBus in onCreate and unregisters in
 * destroy. Whenever EDIT_ADDRESS_SUCCESS arrives it reloads the data without showing the loading
 * view.
 */
package com.renvelio.mfb.course.ui.activity.userinfo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.adapter.AddressListAdapter;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.AddressListBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地址列表
 */
public class AddressListActivity extends BaseActivity {

    private TextView titleTv;
    private RecyclerView recyclerView;
    private RelativeLayout noDataRl;
    private TextView addTv;
    private AddressListAdapter addressListAdapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddressListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void onCreate() {
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.line).setVisibility(View.GONE);
        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.address_list_title);
        recyclerView = findViewById(R.id.rv_address_list);
        noDataRl = findViewById(R.id.rl_address_list_no_data);
        addTv = findViewById(R.id.tv_address_list_add);
        addressListAdapter = new AddressListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(addressListAdapter);
        // Passing null makes AddAddressActivity start with an empty form.
        addTv.setOnClickListener(v -> AddAddressActivity.startActivity(this, null));
        addressListAdapter.setListBeanIOnItemClickListener((bean, position) -> AddAddressActivity.startActivity(this, bean));
    }

    @Override
    protected void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initData() {
        loadData(false);
    }

    private void loadData(boolean isEvent) {
        // Reloads triggered by an event skip the loading view; dismissLoading is still called in
        // both callbacks.
        if (!isEvent) {
            showLoading(true);
        }
        Request.getRequestModel().getAddress(new ICallBack<BaseResponse<AddressListBean>>() {
            @Override
            public void onSuccess(BaseResponse<AddressListBean> data) {
                dismissLoading();
                // A success code with no data counts as empty, just like an error code, and shows
                // the no-data view without a message.
                if (data.getCode() == ResponseCode.SUCCESS && data.getData() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataRl.setVisibility(View.GONE);
                    List<AddressListBean> datas = new ArrayList<>();
                    // The response holds one address, so the list always has exactly one item on
                    // success.
                    datas.add(data.getData());
                    addressListAdapter.refresh(datas);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataRl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(message);
                // Network failure shows the message and also falls back to the no-data view.
                recyclerView.setVisibility(View.GONE);
                noDataRl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * MAIN thread mode makes the handler, and the reload it starts, run on the main thread, where
     * the view updates need to happen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event) {
        if (AddAddressActivity.EDIT_ADDRESS_SUCCESS.equals(event.getFlag())) {
            loadData(true);
        }
    }
}
