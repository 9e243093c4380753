/*
 * Shows a dialog with a QR code image that Glide loads from the address given to init, with a
 * default image while loading and on failure, and closes it from the close button. Callers chain
 * init and setTouchCancelable on a new instance and then call show. onCreateView reads the
 * address, so init has to come before show.
 */
package com.renvelio.mfb.course.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvelio.mfb.course.R;

/**
 * 联系班主任弹框：显示班主任的二维码图片（地址由 init 传入），点关闭按钮关闭
 */
public class QRCodeDialog extends DialogFragment {

    private String qrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because the style must be in place before the dialog window is created.
        setStyle(STYLE_NORMAL, R.style.AppDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qrcode, null);
        ImageView qrCodeIv = view.findViewById(R.id.iv_dialog_qrcode);
        // 加载中和加载失败都显示默认二维码图
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_qrcode_default).error(R.drawable.ic_qrcode_default);
        // Glide.with(this) ties the request to this fragment, so a load still running stops once
        // the dialog is destroyed.
        Glide.with(this).load(qrCode).apply(options).into(qrCodeIv);
        view.findViewById(R.id.tv_dialog_qrcode_close).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * 用 commitAllowingStateLoss 添加，页面保存状态后再显示也不会抛异常
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * @param qrCode 二维码图片地址
     */
    public QRCodeDialog init(String qrCode) {
        this.qrCode = qrCode;
        return this;
    }

    /**
     * Passing false blocks both the back key and outside touches; the close button still closes
     * the dialog through dismiss().
     */
    public QRCodeDialog setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }
}
