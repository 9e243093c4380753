/*
 * Presets the shared BaseDialog with a title and disagree/agree button labels; content and click
 * listeners are set through the inherited setters.
 */
package com.renvelio.mfb.course.widget.dialog;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;

/**
 * 用户协议/隐私政策弹框：按钮为“不同意”“同意”，内容用 setContent(SpannableStringBuilder) 带协议链接
 */
public class AgreementDialog extends BaseDialog {

    /**
     * 按钮文字取自 Application 的资源，弹框未 attach 前也可调用
     */
    public AgreementDialog init(String title) {
        setTitle(title);
        // Left means disagree and right means agree, so the caller's left listener handles
        // refusal.
        setLeftBtnStr(BaseApplication.getInstance().getResources().getString(R.string.dialog_disagree));
        setRightBtnStr(BaseApplication.getInstance().getResources().getString(R.string.dialog_agree));
        return this;
    }
}
