/*
 * A week header row for the calendar whose day labels come entirely from the inflated
 * view_custom_week_bar layout, drawn over a transparent background.
 */
package com.renvelio.mfb.course.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.haibin.calendarview.WeekBar;
import com.renvelio.mfb.course.R;

/**
 * 自定义周栏
 */
public class CustomWeekBar extends WeekBar {
    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_custom_week_bar, this, true);
        // 背景设为透明
        setBackgroundColor(Color.TRANSPARENT);
    }
}
