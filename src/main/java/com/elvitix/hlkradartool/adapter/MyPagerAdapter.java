/*
 * Serves a fixed list of prebuilt views as pager pages. Each view is added to the pager when its
 * page is needed, removed when the page is destroyed, and also serves as that page's key.
 */
package com.elvitix.hlkradartool.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private List<View> list = new ArrayList<>();

    public MyPagerAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(list.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(list.get(position), 0);
        // The view is added at child index 0 and returned as the key, so isViewFromObject only
        // needs an identity check.
        return list.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
