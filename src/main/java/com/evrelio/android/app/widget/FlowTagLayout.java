/*
 * Turns each ListAdapter item into a child view and keeps a parallel list of selection flags, one
 * per child. Both are rebuilt from scratch whenever a new adapter is set or the adapter reports a
 * change. Taps go through onTagClick, which updates the flags and the children's selected state
 * together, then reports every selected position. onMeasure and onLayout apply the same wrapping
 * rule, so the lines counted while measuring match where the children are placed.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the views of a ListAdapter as tags, left to right, wrapping onto new lines. A tap
 * selects a tag (shown with View.setSelected) according to the checked mode and reports all
 * selected positions to the OnTagSelectListener. If the adapter implements Selectable, the tags it
 * reports as selectable start out selected (in the single mode, only the first of them).
 */
public class FlowTagLayout extends ViewGroup {

    /** Taps select nothing. */
    public static final int FLOW_TAG_CHECKED_NONE = 0;
    /** At most one tag selected; tapping the selected tag clears it. */
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    /** Every tap toggles its tag. */
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    /**
     * The adapter whose change notifications trigger reloadData. Only the current adapter has an
     * observer registered.
     */
    private ListAdapter adapter;
    private DataSetObserver dataSetObserver;
    private OnTagSelectListener onTagSelectListener;
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Selection flag per child view. The index equals both the child index and the adapter
     * position, because reloadData adds exactly one child per item, in order.
     */
    private final List<Boolean> checked = new ArrayList<>();
    /**
     * Gap in pixels used both between tags on a line and between lines.
     */
    private int spacing;

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp rounded to the nearest pixel. For example, at density 1.5 this is 12 + 0.5 = 12.5,
        // truncated to 12.
        spacing = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTagCheckedMode(int tagCheckedMode) {
        this.tagCheckedMode = tagCheckedMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * Builds one tag per adapter item, and again whenever the adapter reports a change; the
     * selection starts again from the adapter's Selectable each time.
     */
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the previous adapter first; otherwise its later changes would still
        // rebuild this layout with the new adapter's data.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    reloadData();
                }
            };
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Runs even for a null adapter, so setting null clears all tags.
        reloadData();
    }

    private void reloadData() {
        removeAllViews();
        checked.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // In single mode, checked.contains(true) turns true once an earlier tag has been
            // preselected, so only the first selectable item starts out selected. The mode in
            // effect at reload time decides this.
            boolean select = adapter instanceof Selectable && ((Selectable) adapter).isSelectable(i)
                    && !(tagCheckedMode == FLOW_TAG_CHECKED_SINGLE && checked.contains(true));
            checked.add(select);
            // No view is recycled; every reload inflates a fresh view for each item.
            View tag = adapter.getView(i, null, this);
            tag.setSelected(select);
            addView(tag);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
        }
    }

    private void onTagClick(int position) {
        if (tagCheckedMode == FLOW_TAG_CHECKED_NONE) {
            return;
        }
        // The new value is read before single mode clears every flag. Otherwise tapping the
        // already selected tag would read false and select it again. Example: tag 2 is selected;
        // tapping it gives select = false, all flags are cleared, and tag 2 stays cleared.
        boolean select = !checked.get(position);
        if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
            for (int i = 0; i < checked.size(); i++) {
                setChecked(i, false);
            }
        }
        setChecked(position, select);

        if (onTagSelectListener != null) {
            List<Integer> selectedList = new ArrayList<>();
            // Positions are collected in ascending order, and the list is empty when nothing is
            // selected.
            for (int i = 0; i < checked.size(); i++) {
                if (checked.get(i)) {
                    selectedList.add(i);
                }
            }
            onTagSelectListener.onItemSelect(this, selectedList);
        }
    }

    private void setChecked(int position, boolean value) {
        checked.set(position, value);
        getChildAt(position).setSelected(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all tags stay on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight + spacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? spacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // The last line is never closed inside the loop, so its width and height are added here.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY or AT_MOST spec cap the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are relative to this view, so the right limit is the width minus the right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Here x already includes the trailing spacing, so this test equals the measure test
            // lineWidth + spacing + w > max, and tags wrap at the same points.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
