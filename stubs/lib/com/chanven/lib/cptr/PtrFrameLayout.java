// Stand-in for CommonPullToRefresh's PtrFrameLayout (com.chanven.lib.cptr), written from its callers
// (fragment/MessageListFragment, WebFragment2, CommonWebFragment): a FrameLayout around one content view (a WebView
// or a list). Pulling the content down while it is at its top shows a header; releasing it past the header's height
// starts a refresh (the handler's onRefreshBegin) that lasts until refreshComplete().
package com.chanven.lib.cptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Moves a text header and the first other child down together while the user pulls and the handler
 * allows it. The offset grows at half the finger's travel, so a 100dp drag gives the 50dp header
 * height and shows "release". Releasing at that point pins the header open and calls
 * onRefreshBegin, and the header stays open until refreshComplete() resets the offset.
 */
public class PtrFrameLayout extends FrameLayout {

    private static final float DRAG_RATE = 2f;

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private PtrDefaultHandler handler;
    private boolean refreshing;
    private boolean beingDragged;
    private float downY;
    private float lastY;
    private int offset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        applyOffset();
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        this.handler = handler;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh and pushes the header back up. */
    public void refreshComplete() {
        // This stub puts the header back at once, unlike the library, which scrolls it back over a
        // set duration.
        refreshing = false;
        offset = 0;
        applyOffset();
    }

    /** The content is the first child other than the header. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void applyOffset() {
        if (refreshing) {
            header.setText("正在刷新...");
        } else {
            header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
        }
        header.setTranslationY(offset - headerHeight);
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private boolean canStartDrag(float y) {
        return !refreshing && handler != null && y - downY > touchSlop
                && handler.checkCanDoRefresh(this, getContent(), header);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && canStartDrag(ev.getY())) {
                    beingDragged = true;
                    lastY = ev.getY();
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return handler != null && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && canStartDrag(ev.getY())) {
                    beingDragged = true;
                    lastY = ev.getY();
                }
                if (beingDragged) {
                    offset = Math.max(0, (int) (offset + (ev.getY() - lastY) / DRAG_RATE));
                    lastY = ev.getY();
                    applyOffset();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    release();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        if (offset >= headerHeight) {
            refreshing = true;
            offset = headerHeight;
            applyOffset();
            handler.onRefreshBegin(this);
        } else {
            offset = 0;
            applyOffset();
        }
    }
}
