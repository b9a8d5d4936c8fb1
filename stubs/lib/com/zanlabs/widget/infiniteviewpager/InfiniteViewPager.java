// Stand-in for the InfiniteViewPager library (com.zanlabs.widget.infiniteviewpager.InfiniteViewPager), written from
// its callers (fragment/HomeFragment's banner, fragment/PhotoPagerFragment): a ViewPager over an InfinitePagerAdapter
// that loops (it starts in the middle of the repeated items and is put back there whenever it comes to rest near an
// end), takes real item indexes in setCurrentItem(int), can auto scroll to the next page, and can be kept from swiping.
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteViewPager extends ViewPager {

    private long autoScrollTime = 5000;
    private boolean autoScroll;
    private boolean noScroll;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getRealCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, autoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        this(context, null);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    recentre();
                }
            }
        });
    }

    /** The number of real items: getItemCount() of an InfinitePagerAdapter. */
    int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getItemCount()
                : adapter.getCount();
    }

    private int middle() {
        return InfinitePagerAdapter.LOOPS / 2 * getRealCount();
    }

    private void recentre() {
        int realCount = getRealCount();
        int current = getCurrentItem();
        if (realCount > 1 && getAdapter() instanceof InfinitePagerAdapter
                && (current < realCount || current >= getAdapter().getCount() - realCount)) {
            super.setCurrentItem(middle() + current % realCount, false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter && getRealCount() > 1) {
            super.setCurrentItem(middle(), false);
        }
    }

    /** Shows real item index item. */
    @Override
    public void setCurrentItem(int item) {
        int realCount = getRealCount();
        if (getAdapter() instanceof InfinitePagerAdapter && realCount > 1) {
            super.setCurrentItem(middle() + item % realCount, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    public void setAutoScrollTime(long autoScrollTime) {
        this.autoScrollTime = autoScrollTime;
    }

    /** Moves to the next page every autoScrollTime ms until stopped. */
    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(autoScrollTask);
        postDelayed(autoScrollTask, autoScrollTime);
    }

    /** Stops the auto scroll. */
    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(autoScrollTask);
    }

    /** true keeps the pages from being swiped; taps still reach them. */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    /** The auto scroll waits while a finger is down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoScrollTask);
        } else if (autoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, autoScrollTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, autoScrollTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
