// Stand-in for the XRecyclerView library (com.jcodecraeer.xrecyclerview.XRecyclerView), written from its callers
// (fragment/HomeFragment, GameCategoryFragment, MineVoucherFragment, SearchFragment, the gift, record and open-server
// lists, adapter/GameListAdapter): a RecyclerView whose rows are a pull-down refresh row at adapter position 0, the
// added header views, the caller's items, and a load-more footer row. getAdapter() returns the caller's adapter.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the caller's adapter in a WrapAdapter with a refresh row at position 0, then the added
 * header views, then the caller's items, then a footer row. DataObserver shifts each change the
 * caller reports by the number of header views plus one, so with two header views, item 0 sits at
 * position 3. At the top, a pull grows the refresh row by half the finger's travel. Released at
 * 50dp or more it calls refresh(); otherwise the row collapses. Once the list has scrolled off its
 * top, showing the last caller item calls onLoadMore once, and no further load starts until
 * loadMoreComplete() or setNoMore(..) clears loadingData.
 */
public class XRecyclerView extends RecyclerView {

    /** Callbacks of a pull-down (onRefresh) and of reaching the end of the list (onLoadMore). */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_FIRST = 10002;
    private static final float DRAG_RATE = 2f;

    private final List<View> headerViews = new ArrayList<>();
    private TextView refreshHeader;
    private TextView footerView;
    private int refreshHeight;
    private int headerHeight;

    private Adapter adapter;
    private WrapAdapter wrapAdapter;
    private final AdapterDataObserver dataObserver = new DataObserver();
    private LoadingListener loadingListener;

    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private boolean loadingMoreEnabled = true;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        refreshHeader = newRow(context);
        footerView = newRow(context);
    }

    private static TextView newRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.GRAY);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return row;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** The stand-in draws text rows; the spinner style is kept for no drawing. */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * Ignored in this stub, unlike the library, which applies the style to the spinner in its
     * load-more footer.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        adapter = newAdapter;
        wrapAdapter = newAdapter == null ? null : new WrapAdapter();
        super.setAdapter(wrapAdapter);
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /** The adapter given to setAdapter, not the wrapper that adds the header and footer rows. */
    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /** Starts a refresh as a pull-down does: shows the refresh row and calls onRefresh. */
    public void refresh() {
        if (loadingListener != null && !refreshing) {
            refreshing = true;
            setHeaderHeight(refreshHeight);
            loadingListener.onRefresh();
        }
    }

    /** Ends a refresh; a finished refresh also lifts an earlier setNoMore(true). */
    public void refreshComplete() {
        if (refreshing) {
            noMore = false;
        }
        refreshing = false;
        setHeaderHeight(0);
        updateFooter();
    }

    /** Ends a load-more so that the next end of the list calls onLoadMore again. */
    public void loadMoreComplete() {
        loadingData = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        updateFooter();
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        updateFooter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (isOnTop() && loadingListener != null && !refreshing) {
                    setHeaderHeight((int) (headerHeight + deltaY / DRAG_RATE));
                    if (headerHeight > 0) {
                        // The pull grows the refresh row instead of scrolling the list.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && headerHeight > 0) {
                    if (headerHeight >= refreshHeight && loadingListener != null) {
                        refresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The list is at its top when the refresh row (adapter position 0) is laid out. */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        if (refreshing) {
            refreshHeader.setText("正在刷新...");
        } else {
            refreshHeader.setText(headerHeight >= refreshHeight ? "释放立即刷新" : "下拉刷新");
        }
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = headerHeight;
        refreshHeader.setLayoutParams(lp);
    }

    private void updateFooter() {
        boolean shown = loadingMoreEnabled && (loadingData || noMore);
        footerView.setText(noMore ? "没有更多了" : "正在加载...");
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        footerView.setLayoutParams(lp);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkLoadMore();
    }

    /**
     * Calls onLoadMore once the last item comes on screen after the list has been scrolled from its
     * top, while load-more is enabled and no refresh, load or "no more" is pending.
     */
    private void checkLoadMore() {
        if (loadingListener == null || wrapAdapter == null || !loadingMoreEnabled || loadingData || noMore
                || refreshing || getChildCount() == 0) {
            return;
        }
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildAdapterPosition(getChildAt(i));
            if (position != NO_POSITION) {
                first = Math.min(first, position);
                last = Math.max(last, position);
            }
        }
        int lastItem = wrapAdapter.getItemCount() - 2;
        if (first > 0 && last >= lastItem) {
            loadingData = true;
            updateFooter();
            loadingListener.onLoadMore();
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    /** Rows: refresh row, header views, the caller's items (shifted by the rows above), footer. */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {

        int getTopCount() {
            return headerViews.size() + 1;
        }

        boolean isOwnRow(int position) {
            return position < getTopCount() || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + getTopCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getTopCount()) {
                return TYPE_HEADER_FIRST + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - getTopCount());
        }

        @Override
        public long getItemId(int position) {
            return isOwnRow(position) ? NO_ID : adapter.getItemId(position - getTopCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new RowHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new RowHolder(footerView);
            }
            if (viewType >= TYPE_HEADER_FIRST && viewType - TYPE_HEADER_FIRST < headerViews.size()) {
                return new RowHolder(headerViews.get(viewType - TYPE_HEADER_FIRST));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isOwnRow(position)) {
                adapter.onBindViewHolder(holder, position - getTopCount());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isOwnRow(position)) {
                adapter.onBindViewHolder(holder, position - getTopCount(), payloads);
            }
        }
    }

    /** Passes the caller's adapter changes on to the wrapper, shifted past the rows above the items. */
    private class DataObserver extends AdapterDataObserver {
        private int top() {
            return headerViews.size() + 1;
        }

        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart + top(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart + top(), itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeInserted(positionStart + top(), itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeRemoved(positionStart + top(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemMoved(fromPosition + top(), toPosition + top());
            }
        }
    }
}
