/*
 * Pages a list of prepared views in a ViewPager: refreshData copies the views into the adapter's
 * own list, instantiateItem attaches the view at a position and returns that same view as the page
 * key, and isViewFromObject matches pages by identity.
 */
package com.renvelio.mfb.course.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewPagerAdapter extends PagerAdapter {
    private List<View> data = new ArrayList<>();

    /**
     * A null list is ignored and keeps the current pages.
     */
    public void refreshData(List<View> list) {
        if (list != null) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(data.get(position));
        return data.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(data.get(position));
    }

    @Override
    public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
        return view == object;
    }
}
