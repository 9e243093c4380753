/*
 * Maps a course status code to the label text, text colour and live animation of a course item.
 */
package com.renvelio.mfb.course.utils.help;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;

public class SetViewHelp {
    /**
     * 设置课程状态
     *
     * @param context
     * @param tv
     * @param iv
     * @param status  [课程状态  2 正在上课  3 已结束  4录播状态  5 预热中]
     */
    public static void classStatus(Context context, TextView tv, ImageView iv, int status) {
        // Statuses 2 and 4 share the started label and an animated live GIF loaded with Glide.
        // Statuses 3 and 5 show their own labels without the image. Any other value, such as 1 or
        // 0, falls through to the grey soon label. Every branch sets the image visibility, so a
        // view reused for a new status loses a previous GIF.
        switch (status) {
            case 2:
            case 4:
                tv.setText(context.getString(R.string.mycourse_class_status_started));
                iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.gif_live).into(iv);
                tv.setTextColor(context.getResources().getColor(R.color.color_FB4B09));
                break;
            case 3:
                tv.setText(context.getString(R.string.mycourse_class_status_finished));
                iv.setVisibility(View.GONE);
                tv.setTextColor(context.getResources().getColor(R.color.color_FB4B09));
                break;
            case 5:
                tv.setText(context.getString(R.string.mycourse_class_status_preheat));
                iv.setVisibility(View.GONE);
                tv.setTextColor(context.getResources().getColor(R.color.color_FB4B09));
                break;
            default:
                tv.setText(context.getString(R.string.mycourse_class_status_soon));
                iv.setVisibility(View.GONE);
                tv.setTextColor(context.getResources().getColor(R.color.color_CCCCCC));
                break;
        }
    }
}
