/*
 * Provides a form for creating or editing an address. An AddressListBean from the intent, if any,
 * pre-fills the fields, and afterwards text watchers and the region picker write each change back
 * into that bean, creating it on first use. Province, city and area choices come from
 * province.json, parsed into three index-aligned lists that feed a three-level options picker.
 * Submit checks the bean's fields in a fixed order and sends it with editAddress. On success it
 * posts EDIT_ADDRESS_SUCCESS and closes.
 */
package com.renvelio.mfb.course.ui.activity.userinfo;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.base.BaseEvent;
import com.renvelio.mfb.course.bean.AddressListBean;
import com.renvelio.mfb.course.bean.ProvinceBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.utils.FileUtil;
import com.renvelio.mfb.course.utils.FormatUtil;
import com.renvelio.mfb.course.utils.softkey.SoftKeyboardUtils;
import com.renvelio.mfb.course.widget.MyTextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加地址
 */
public class AddAddressActivity extends BaseActivity {

    /**
     * The bean is what submit validates and sends; the views only mirror it, so a value shown in a
     * view but never written to the bean is not submitted.
     */
    private AddressListBean bean;
    private TextView submitTv;
    private TextView titleTv;
    private EditText nameEt;
    private EditText phoneEt;
    private RelativeLayout cityRl;
    private TextView provinceTv;
    private TextView cityTv;
    private TextView areaTv;
    private EditText addressEt;

    /**
     * Index-aligned lists: options2Items.get(i) holds the city names of province i, and
     * options3Items.get(i).get(j) holds the areas of city j in that province.
     */
    private List<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private OptionsPickerView pickerView;

    public static void startActivity(Context context, AddressListBean bean) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void onCreate() {
        // Order matters: initData fills the views before any watcher is attached, so pre-filling
        // does not echo back into the bean; initProvinceData replaces options1Items before
        // initPickerView hands the lists to the picker; and the picker must exist before cityRl
        // can be tapped.
        intiView();
        initData();
        initProvinceData();
        initPickerView();
        initEditChangeListener();
    }

    private void intiView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());

        findViewById(R.id.line).setVisibility(View.GONE);

        titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.address_activity_title);

        nameEt = findViewById(R.id.et_address_activity_name);
        phoneEt = findViewById(R.id.et_address_activity_phone);
        cityRl = findViewById(R.id.rl_city);
        cityRl.setOnClickListener(v -> {
            // The soft keyboard is hidden before the picker is shown.
            SoftKeyboardUtils.hideSoftKeyboard(this, cityRl);
            pickerView.show();
        });
        provinceTv = findViewById(R.id.et_address_activity_province);
        cityTv = findViewById(R.id.et_address_activity_city);
        areaTv = findViewById(R.id.et_address_activity_area);
        addressEt = findViewById(R.id.et_address_activity_address);
        submitTv = findViewById(R.id.tv_address_activity_submit);
        submitTv.setOnClickListener(v -> submit());
    }

    @Override
    protected void destroy() {

    }

    private void initData() {
        if (getIntent() != null) {
            // When started from the add button the extra is null, so bean stays null and the form
            // starts blank.
            bean = (AddressListBean) getIntent().getSerializableExtra("bean");
        }
        if (null != bean) {
            nameEt.setText(bean.getName());
            phoneEt.setText(bean.getMobile());
            // Province and city views are only made visible when there is a value, while area and
            // street address are set even when empty.
            if (!TextUtils.isEmpty(bean.getProvince())) {
                provinceTv.setVisibility(View.VISIBLE);
                provinceTv.setText(bean.getProvince());
            }
            if (!TextUtils.isEmpty(bean.getCity())) {
                cityTv.setVisibility(View.VISIBLE);
                cityTv.setText(bean.getCity());
            }
            // initData does not copy area from the bean into anything else; it only shows it, and
            // the bean already holds it for submit.
            areaTv.setText(bean.getArea());
            addressEt.setText(bean.getAddr());
        }
    }

    private void initEditChangeListener() {
        nameEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The bean is created on the first keystroke, so a form that is never touched
                // keeps bean null and submit reports the generic add error.
                if (null == bean)
                    bean = new AddressListBean();
                bean.setName(s.toString());
            }
        });
        phoneEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null == bean)
                    bean = new AddressListBean();
                bean.setMobile(s.toString());
            }
        });
        addressEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null == bean)
                    bean = new AddressListBean();
                bean.setAddr(s.toString());
            }
        });
    }

    /**
     * AddressListActivity listens for this flag and reloads its list when it arrives.
     */
    public static final String EDIT_ADDRESS_SUCCESS = "edit_address_success";

    private void submit() {
        // Checks run in this order and stop at the first failure: bean present, name, phone
        // present, phone format, province, street address; city and area are never checked. For
        // example, a filled name with an empty phone shows only the phone error and sends nothing.
        if (null == bean) {
            ToastHelp.showShort(R.string.address_activity_add_error);
            return;
        }
        if (TextUtils.isEmpty(bean.getName())) {
            ToastHelp.showShort(R.string.address_activity_add_name_error);
            return;
        }
        if (TextUtils.isEmpty(bean.getMobile())) {
            ToastHelp.showShort(R.string.address_activity_add_phone_error);
            return;
        }
        if (!FormatUtil.checkPhoneNum(bean.getMobile())) {
            ToastHelp.showShort(R.string.login_phone_error_hint);
            return;
        }
        if (TextUtils.isEmpty(bean.getProvince())) {
            ToastHelp.showShort(R.string.address_activity_add_city_error);
            return;
        }
        if (TextUtils.isEmpty(bean.getAddr())) {
            ToastHelp.showShort(R.string.address_activity_add_address_error);
            return;
        }
        showLoading(false);
        Request.getRequestModel().editAddress(bean, new ICallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                dismissLoading();
                // A non-success code only dismisses the loading view; no message is shown and the
                // form stays open.
                if (data.getCode() == ResponseCode.SUCCESS) {
                    BaseEvent<Object> baseEvent = new BaseEvent<>();
                    baseEvent.setFlag(EDIT_ADDRESS_SUCCESS);
                    EventBus.getDefault().post(baseEvent);
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastHelp.showShort(message);
            }
        });
    }

    private void initPickerView() {
        // Called with the selected index at each of the three levels; values are computed, written
        // to the views and stored in the bean in one pass.
        pickerView = new OptionsPickerBuilder(AddAddressActivity.this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            if (null == bean) {
                bean = new AddressListBean();
            }
            String province = "";
            String city = "";
            String area = "";
            // With no province data every value stays an empty string, and empty strings are still
            // written to the bean.
            if (options1Items.size() > 0) {
                province = options1Items.get(options1).getPickerViewText();
            }
            // Every occurrence of the character is removed, not only a trailing one; for example
            // 广东省 becomes 广东 and 北京市 becomes 北京.
            if (province.contains("省")) {
                province = province.replace("省", "");
            }
            if (province.contains("市")) {
                province = province.replace("市", "");
            }
            provinceTv.setVisibility(View.VISIBLE);
            provinceTv.setText(province);//设置省
            bean.setProvince(province);
            //这个if语句判断，是为了防止二级联动时数组下标越界的问题
            if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                city = options2Items.get(options1).get(options2);
            }
            // City names lose 市 the same way, so 广州市 is stored as 广州; area names are stored
            // unchanged.
            if (city.contains("市")) {
                city = city.replace("市", "");
            }
            cityTv.setVisibility(View.VISIBLE);
            cityTv.setText(city);//设置市
            bean.setCity(city);
            //如果是三级联动
            if (options2Items.size() > 0 && options3Items.get(options1).size() > 0 && options3Items.get(options1).get(options2).size() > 0) {
                area = options3Items.get(options1).get(options2).get(options3);
            }
            areaTv.setText(area);//设置区
            bean.setArea(area);
        }).setLayoutRes(R.layout.dialog_wheel, v -> {
            final TextView cancelTv = v.findViewById(R.id.tv_dialog_sex_cancel);
            final TextView confirmTv = v.findViewById(R.id.tv_dialog_sex_submit);
            cancelTv.setOnClickListener(view -> pickerView.dismiss());
            confirmTv.setOnClickListener(view -> {
                pickerView.returnData();
                pickerView.dismiss();
            });
        })
                .setContentTextSize(16)
                .setDividerColor(getResources().getColor(R.color.color_D8D8D8))
                .setSelectOptions(0)
                .setLineSpacingMultiplier(2.0f)
                .isRestoreItem(true)
                .setOptionsSelectChangeListener((options1, options2, options3) -> {

                })
                .build();
        // Receives the lists built by initProvinceData; because that method assigns a new
        // options1Items, it must run before this call.
        pickerView.setPicker(options1Items, options2Items, options3Items);//三级选择器
    }

    private void initProvinceData() {
        //  获取json数据
        String jsonStr = FileUtil.getJsonString(this, "province.json");
        Gson gson = new Gson();
        // Replaces the initial empty list with the parsed provinces.
        options1Items = gson.fromJson(jsonStr, new TypeToken<List<ProvinceBean>>() {
        }.getType());

        // For each province this builds one list of city names and one list of area lists; a
        // province with two cities adds two names to options2Item and two area lists to
        // options3Item.
        for (int i = 0; i < options1Items.size(); i++) {
            ArrayList<String> options2Item = new ArrayList<>();
            ArrayList<ArrayList<String>> options3Item = new ArrayList<>();
            for (int j = 0; j < options1Items.get(i).getCityList().size(); j++) {
                options2Item.add(options1Items.get(i).getCityList().get(j).getName());
                ArrayList<String> options3 = new ArrayList<>();
                // The areas are copied into a new ArrayList so they fit the nested ArrayList type
                // the picker is given.
                options3.addAll(options1Items.get(i).getCityList().get(j).getArea());
                options3Item.add(options3);
            }
            options2Items.add(options2Item);
            options3Items.add(options3Item);
        }
    }
}
