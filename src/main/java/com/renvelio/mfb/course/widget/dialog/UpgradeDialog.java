/*
 * Shows an app upgrade prompt as a dialog fragment that callers set up through chained setters and
 * then show. The setters only store the type, version code, bullet lines and listener, and
 * onCreateView reads them when it builds the view, so they must be set before the view is created.
 * The cancel button appears only for UPGRADE, so FORCE_UPGRADE, or the default 0 when init is
 * never called, leaves just the upgrade button. Both buttons dismiss first and then call onUpgrade
 * or onLater on the listener, if one is set.
 */
package com.renvelio.mfb.course.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.utils.UnitUtil;

public class UpgradeDialog extends DialogFragment {

    public final static int UPGRADE = 1;      //升级
    public final static int FORCE_UPGRADE = 2;//强制升级

    LinearLayout contentLl;
    TextView codeTv;
    TextView upgradeBtn;
    TextView cancelBtn;
    private String[] contents;
    private String code;
    private int type;
    private UpgradeDialogListener upgradeBtnClickListener;

    /**
     * Receives the choice after dismiss has already been called: onUpgrade from the upgrade
     * button, onLater from the cancel button.
     */
    public interface UpgradeDialogListener {
        void onUpgrade();

        void onLater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect before the dialog is created, which is why it runs here in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.AppDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upgrade, null);

        codeTv = view.findViewById(R.id.tv_dialog_upgrade_code);
        contentLl = view.findViewById(R.id.ll_dialog_upgrade);
        upgradeBtn = view.findViewById(R.id.tv_dialog_upgrade);
        cancelBtn = view.findViewById(R.id.tv_dialog_not_upgrade);

        // Only UPGRADE keeps the cancel button; every other type value hides it.
        cancelBtn.setVisibility(type == UPGRADE ? View.VISIBLE : View.GONE);

        // A null or empty code leaves the text view with the layout's own text; otherwise the code
        // fills the dialog_upgrade_code format string.
        if (!TextUtils.isEmpty(code)) {
            codeTv.setText(String.format(getString(R.string.dialog_upgrade_code), code));
        }

        // Drops any children the layout itself put in the container, so only the rows built below
        // remain and the first-row check sees a count of zero.
        if (contentLl.getChildCount() > 0) {
            contentLl.removeAllViews();
        }

        if (contents != null && contents.length > 0) {

            // Each string becomes one horizontal row holding a dot and a text view.
            for (String content : contents) {

                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first row gets 20dp above it and every later one 10dp; three lines give top
                // margins of 20, 10 and 10dp, converted to pixels and truncated to int.
                if (contentLl.getChildCount() == 0) {
                    param.topMargin = (int) UnitUtil.dp2px(20);
                } else {
                    param.topMargin = (int) UnitUtil.dp2px(10);
                }
                row.setLayoutParams(param);

                TextView dot = new TextView(getContext());
                dot.setBackgroundResource(R.drawable.shape_upgrade_dot);
                // A 6dp square dot, centred vertically against the text beside it.
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) UnitUtil.dp2px(6),
                        (int) UnitUtil.dp2px(6));
                dotParams.gravity = Gravity.CENTER_VERTICAL;
                dot.setLayoutParams(dotParams);
                row.addView(dot);

                TextView textView = new TextView(getContext());
                textView.setText(content);
                textView.setTextColor(getResources().getColor(R.color.color_333333));
                // The int overload takes sp, so this is 14sp text.
                textView.setTextSize(14);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.leftMargin = (int) UnitUtil.dp2px(10);
                textParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(textParams);
                row.addView(textView);

                contentLl.addView(row);
            }
        }

        // Dismisses before notifying, and without a listener the button only closes the dialog.
        upgradeBtn.setOnClickListener(v -> {
            dismiss();
            if (upgradeBtnClickListener != null) {
                upgradeBtnClickListener.onUpgrade();
            }
        });

        cancelBtn.setOnClickListener(v -> {
            dismiss();
            if (upgradeBtnClickListener != null) {
                upgradeBtnClickListener.onLater();
            }
        });

        return view;
    }

    /**
     * Commits with state loss allowed, so showing after the host has saved its state does not
     * throw, but the dialog can then be lost on restore.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public UpgradeDialog init(int type) {
        this.type = type;
        return this;
    }

    public UpgradeDialog setCode(String code) {
        this.code = code;
        return this;
    }

    public UpgradeDialog setContent(String[] contents) {
        this.contents = contents;
        return this;
    }

    /**
     * False stops both the back key and outside touches from closing the dialog, leaving the
     * buttons as the only way out.
     */
    public UpgradeDialog setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }

    public UpgradeDialog setUpgradeBtnClickListener(UpgradeDialogListener listener) {
        this.upgradeBtnClickListener = listener;
        return this;
    }
}
