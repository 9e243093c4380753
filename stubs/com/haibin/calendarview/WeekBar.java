// Stand-in for com.haibin.calendarview.WeekBar of the CalendarView library (com.haibin:calendarview),
// which no registry here serves: the bar of weekday names above the month. A subclass fills it with
// its own views; the plain bar shows the seven names itself.
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeekBar extends LinearLayout {

    private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    public WeekBar(Context context) {
        super(context);
    }

    /**
     * Called by CalendarView on a plain WeekBar only: one label per column, starting with the
     * first day of the week (0 = Sunday, 1 = Monday).
     */
    void showNames(int weekStart) {
        removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(NAMES[(weekStart + i) % 7]);
            tv.setGravity(Gravity.CENTER);
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
