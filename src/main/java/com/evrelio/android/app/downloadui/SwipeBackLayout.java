/*
 * Lets the user drag an activity's content to the right, and finishes the activity once the
 * content settles off screen. attachToActivity moves the decor view's first child into this
 * layout. Touch events then pass through onInterceptTouchEvent and onTouchEvent to a
 * ViewDragHelper, whose callback clamps the drag, dims the background and picks where a released
 * view settles. computeScroll drives the settle animation, and the dragged offset is kept in left
 * and top so onLayout can reuse it.
 */
package com.evrelio.android.app.downloadui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    /**
     * Touch-down position, recorded on ACTION_DOWN and used as the origin for the move deltas in
     * onInterceptTouchEvent.
     */
    private float downY, downX;
    private Activity activity;
    private View contentView;                               //需要滑动的View
    private boolean inLayout;                               //onLayout方法标志位
    private boolean enabled;                                //是否开启滑动功能
    /**
     * Updated by the drag callback; onLayout reads it so a relayout during a drag does not snap
     * the content back to 0,0.
     */
    private int left, top;                                  //拖动后的X，Y位置
    private int screenWidth;
    private int touchSlop;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        init(activity);
    }


    void setContentView(View contentView) {
        this.contentView = contentView;
    }

    private void init(Activity activity) {
        this.activity = activity;
        enabled = true;
        // With splitting off, a second pointer is not routed to another child while one finger
        // drives the drag.
        ViewGroupCompat.setMotionEventSplittingEnabled(this, false);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // A sensitivity of 0.5f means a larger movement is needed before the helper starts a drag.
        dragHelper = ViewDragHelper.create(this, 0.5f, dragCallback);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured; attachToActivity adds only the wrapped content view.
            return true;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Idle with the child away from 0 means the settle ended at screenWidth, so the
            // activity finishes with no exit animation and the reference is dropped.
            if (state == ViewDragHelper.STATE_IDLE && getChildAt(0).getLeft() != 0) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity = null;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            SwipeBackLayout.this.left = left;
            SwipeBackLayout.this.top = top;
            // Alpha fades from 180 at rest to 0 fully off screen; with screenWidth 1080 and left
            // 540, (1 - 0.5) * 180 = 90.
            int alpha = (int) ((1.0f - (float) left / screenWidth) * 180.0f);
            setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int releasedChildLeft = releasedChild.getLeft();
            // A rightward fling above 5 px/s closes and a leftward one returns. Otherwise the view
            // closes only past 30% of this layout's width: with width 1080 the cut-off is 324, so
            // left 400 settles at screenWidth.
            final int slop = (int) (getWidth() * 0.3f);
            int finalLeft = 0;
            if (xvel > 5) {
                finalLeft = screenWidth;
            } else if (xvel < -5) {
                finalLeft = 0;
            } else {
                if (releasedChildLeft > slop) {
                    finalLeft = screenWidth;
                } else {
                    finalLeft = 0;
                }
            }
            dragHelper.settleCapturedViewAt(finalLeft, releasedChild.getTop());
            invalidate();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return screenWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child between 0 and screenWidth, so it can only move right of its origin.
            return Math.min(screenWidth, Math.max(left, 0));
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // While the flag is set, requestLayout does nothing, so positioning the child here does
        // not trigger another layout request.
        inLayout = true;
        if (contentView != null) {
            // Only the content view is placed, offset by the stored drag position; its size comes
            // from the normal measure pass.
            contentView.layout(this.left, this.top, this.left + contentView.getMeasuredWidth(), this.top + contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    /**
     * Hit-tests from the topmost child down, shifting x and y into each child's coordinates by
     * scroll and offset. It returns true if any view under the point, or v itself, can still
     * scroll its content toward the left, in which case the swipe yields to it.
     */
    protected boolean canScroll(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() &&
                        y + scrollY >= child.getTop() && y + scrollY < child.getBottom() &&
                        canScroll(child, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return ViewCompat.canScrollHorizontally(v, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                // Scrollable content under the finger keeps the gesture, and the helper never sees
                // this DOWN.
                if (canScroll(contentView, (int) downX, (int) downY)) {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = ev.getX() - downX;
                float moveY = ev.getY() - downY;
                // Only a rightward move of at least touchSlop that is more horizontal than
                // vertical reaches the helper; for example, moveX 20 and moveY 5 with a slop of 16
                // passes.
                if (moveX < touchSlop || Math.abs(moveX) < Math.abs(moveY)) {
                    return false;
                }
                break;
            }
        }
        boolean intercept = false;
        if (enabled) {
            // Exceptions from the helper are swallowed and count as no intercept.
            try {
                intercept = dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                intercept = false;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the settle is still running, another frame is scheduled so this method runs again.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
    }


    public void setSwipeEnabled(boolean enabled) {
        // Aborting first stops any running drag or settle before the flag changes.
        dragHelper.abort();
        this.enabled = enabled;
    }


    /**
     * Turns on the up affordance on either the support or the framework action bar. It then takes
     * the decor view's child at index 0, re-parents it into a new SwipeBackLayout and puts that
     * layout back at index 0, so the decor view must already have that child.
     */
    public static SwipeBackLayout attachToActivity(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View viewContent = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(activity);
        swipeBackLayout.setContentView(viewContent);
        swipeBackLayout.addView(viewContent);
        decorView.addView(swipeBackLayout, 0);
        return swipeBackLayout;
    }
}
