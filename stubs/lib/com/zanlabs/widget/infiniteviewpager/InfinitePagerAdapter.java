// Stand-in for InfiniteViewPager's InfinitePagerAdapter (com.zanlabs.widget.infiniteviewpager), written from its
// callers (adapter/BannerAdapter, adapter/PhotoPagerAdapter): getItemCount() is the real item count and
// getView(position, convertView, parent) builds the page for a real position in [0, getItemCount()), reusing a removed
// page's view.
// The pager sees the items repeated LOOPS times so that it can be swiped round and round.
package com.zanlabs.widget.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    static final int LOOPS = 100;

    private final List<View> recycled = new ArrayList<>();

    /** The number of real items. */
    public abstract int getItemCount();

    /** The page view of real item position. */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /** A single item is not repeated. */
    @Override
    public int getCount() {
        int count = getItemCount();
        return count > 1 ? count * LOOPS : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(position % getItemCount(), convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
