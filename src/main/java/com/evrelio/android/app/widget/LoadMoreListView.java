/*
 * A ListView that asks its listener for more rows when the user stops scrolling with the last row
 * in view, or taps the footer. It registers itself as its own scroll listener and passes each
 * event on to any listener given through setOnScrollListener. The loading flag blocks repeat
 * requests until stopLoadMore clears it. With no network it shows a toast and resets at once. A
 * footer container is added once, just before the first adapter is set.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.ToastUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.util.NetworkMonitor;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private XFooterView footerView;
    private LinearLayout footerContainer;

    private AbsListView.OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean autoLoad = true;
    private boolean pullLoadEnable = true;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or setPullLoadEnable(true); while it is
     * true, every further trigger is ignored.
     */
    private boolean loading = false;
    /**
     * Keeps repeated setAdapter calls from adding the footer container more than once.
     */
    private boolean footerAdded = false;


    public LoadMoreListView(Context context) {
        this(context, null);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (CommonUtils.isNotNull(scrollListener)) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        // getCount includes the footer row, so with 20 items the count is 21 and loading starts
        // only when position 20, the footer, is the last one visible.
        if (scrollState == SCROLL_STATE_IDLE && autoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (CommonUtils.isNotNull(scrollListener)) {
            scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before super.setAdapter so the list wraps the adapter together with
        // the footer.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerContainer);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // The listener is stored rather than passed to super, so this view stays the real scroll
        // listener and forwards events from onScroll and onScrollStateChanged.
        scrollListener = l;
    }

    private void init() {
        // Calls super because the override above only stores the listener.
        super.setOnScrollListener(this);
        footerView = new XFooterView(getContext());
        footerContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        footerContainer.addView(footerView, params);
    }

    private void startLoadMore() {
        if (!loading) {
            loading = true;
            footerView.setState(2);
            requestLoadMore();
        }
    }

    private void requestLoadMore() {
        // When offline, loading is cleared at once so the next scroll to the bottom can try again.
        if (!NetworkMonitor.getInstance(getContext()).checkNetwork()) {
            ToastUtils.showShort(R.string.hint_network_no_work);
            stopLoadMore();
        } else if (pullLoadEnable && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Callers call this once their load ends, whether it worked or failed, so another load can
     * start; it does nothing when no load is running.
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setState(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footerView.setBottomMargin(0);
            footerView.hide();
            // A negative bottom padding equal to the footer's height takes away the space the
            // footer used.
            footerView.setPadding(0, 0, 0, footerView.getHeight() * -1);
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears any pending load so the next trigger is not blocked.
            loading = false;
            footerView.setPadding(0, 0, 0, 0);
            footerView.show();
            footerView.setState(0);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoadMore();
                }
            });
        }
    }


    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public static interface OnLoadMoreListener {
        void onLoadMore();

    }

}
