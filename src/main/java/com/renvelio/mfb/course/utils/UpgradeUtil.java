/*
 * Checks the server for a newer app version and shows an upgrade dialog when one is offered with a
 * download link. checkUpgrade runs the request. On a successful response whose data says an update
 * exists and carries a non-empty URL, it hands the remarks, version, force flag and URL to
 * showUpgrade. showUpgrade first replaces any dialog already shown under the tag "showUpgrade". On
 * the upgrade button it asks for storage permissions: if granted it starts UpgradeService with the
 * URL, and if refused it opens the URL with a view intent instead.
 */
package com.renvelio.mfb.course.utils;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;
import com.renvelio.mfb.course.bean.VersionInfoBean;
import com.renvelio.mfb.course.net.http.Request;
import com.renvelio.mfb.course.net.http.callback.ICallBack;
import com.renvelio.mfb.course.net.http.respone.BaseResponse;
import com.renvelio.mfb.course.net.http.respone.ResponseCode;
import com.renvelio.mfb.course.toast.ToastHelp;
import com.renvelio.mfb.course.ui.service.UpgradeService;
import com.renvelio.mfb.course.widget.dialog.UpgradeDialog;

public class UpgradeUtil {
    // 检测更新
    public static void checkUpgrade(final boolean isAuto, final BaseActivity activity) {
        if (!isAuto && null != activity) {
            activity.showLoading(false);
        }
        Request.getRequestModel().checkUpgrade( new ICallBack<BaseResponse<VersionInfoBean>>() {
            @Override
            public void onSuccess(BaseResponse<VersionInfoBean> response) {
                if (!isAuto && null != activity) {
                    activity.dismissLoading();
                }
                // A successful response whose update flag is false, or whose URL is empty, ends
                // silently with no dialog.
                if (response.getCode() == ResponseCode.SUCCESS && null != response.getData()) {
                    if (response.getData().isUpdate() && !TextUtils.isEmpty(response.getData().getUrl())) {
                        showUpgrade(activity, response.getData().isMust(),  response.getData().getRemarks(), response.getData().getUrl(), response.getData().getVersion());
                    }
                } else {
                    ToastHelp.showShort(response.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isAuto && null != activity) {
                    activity.dismissLoading();
                    ToastHelp.showShort(msg);
                }
            }
        });
    }

    public static void showUpgrade(final BaseActivity activity, final boolean isMust, final String[] remarks, final String url, String version) {
        // 避免重复弹出
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("showUpgrade");
        if (fragment instanceof UpgradeDialog) {
            ((UpgradeDialog)fragment).dismissAllowingStateLoss();
        }
        // A forced upgrade hides the later button. Touching outside never cancels it.
        new UpgradeDialog().init(isMust ? UpgradeDialog.FORCE_UPGRADE : UpgradeDialog.UPGRADE)
                .setContent(remarks)
                .setCode(version)
                .setTouchCancelable(false)
                .setUpgradeBtnClickListener( new UpgradeDialog.UpgradeDialogListener() {
                    @Override
                    public void onUpgrade() {
                        PermissionUtil.checkPermission(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionUtil.ICheckPermissionCallBack() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(activity, UpgradeService.class);
                                intent.putExtra("upgradeUrl", url);
                                intent.putExtra("upgradeTitle", activity.getString(R.string.upgrade_title));
                                // isMust is passed as the upgradeLoading extra, so the dialog's
                                // forced mode and this service flag always agree.
                                intent.putExtra("upgradeLoading", isMust);
                                activity.startService(intent);
                                ToastHelp.showShort(R.string.upgrading);
                            }

                            @Override
                            public void onFailed() {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                activity.startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onLater() {
                    }
                })
                .show(activity.getSupportFragmentManager(), "showUpgrade");
    }
}
