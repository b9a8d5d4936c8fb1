/*
 * setTags builds one TextView per tag, plus a parallel checked flag indexed by child position;
 * applyStyle restyles a tag from that flag. onMeasure and onLayout wrap lines by the same rule,
 * using spacing for both the horizontal and the vertical gap. getLineCount replays that rule on
 * measured widths, and onLayout calls onLayoutChanged when it finishes. Positions given to
 * setTagChecked and isTagChecked must be below the tag count from the last setTags.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud of checkable text tags laid out left to right in wrapping lines. A tap reports the tag to
 * the OnTagClickListener (while the group is enabled); checking is left to the caller through
 * setTagChecked. After every layout the OnTagGroupListener is told, so the caller can read
 * getLineCount and resize the group (its height may be fixed to show only the first lines).
 */
public class TagGroup extends ViewGroup {

    private static final int COLOR_CHECKED = 0xFFFA8A31;
    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_STROKE = 0xFFDDDDDD;

    /**
     * Entry i belongs to child i; setTags clears and refills both together.
     */
    private final List<Boolean> checked = new ArrayList<>();
    private OnTagClickListener onTagClickListener;
    private OnTagGroupListener onTagGroupListener;
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dpToPx(8);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagGroupListener(OnTagGroupListener onTagGroupListener) {
        this.onTagGroupListener = onTagGroupListener;
    }

    /** Replaces all tags; every new tag starts unchecked. */
    public void setTags(List<String> newTags) {
        // Views and flags are cleared before the null check, so setTags(null) leaves an empty
        // group.
        removeAllViews();
        checked.clear();
        if (newTags == null) {
            return;
        }
        for (int i = 0; i < newTags.size(); i++) {
            // Each tag's position and text are copied into finals, so every click listener reports
            // its own tag.
            final int position = i;
            final String tag = newTags.get(i);
            checked.add(false);
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setSingleLine(true);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setPadding(dpToPx(12), dpToPx(5), dpToPx(12), dpToPx(5));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enabled state is read at tap time, so disabling the group silences taps
                    // without removing the listener.
                    if (isEnabled() && onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, tag);
                    }
                }
            });
            addView(tagView);
            // applyStyle looks up getChildAt(i) and checked.get(i), so it must run after both the
            // addView and the checked.add for this tag.
            applyStyle(i);
        }
    }

    public void setTagChecked(int position, boolean isChecked) {
        checked.set(position, isChecked);
        applyStyle(position);
    }

    public boolean isTagChecked(int position) {
        return checked.get(position);
    }

    private void applyStyle(int position) {
        TextView tagView = (TextView) getChildAt(position);
        // Each call builds a new drawable, so no two tags share one background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(14));
        if (checked.get(position)) {
            background.setColor(COLOR_CHECKED);
            tagView.setTextColor(0xFFFFFFFF);
        } else {
            background.setColor(0xFFFFFFFF);
            background.setStroke(dpToPx(1), COLOR_STROKE);
            tagView.setTextColor(COLOR_TEXT);
        }
        tagView.setBackgroundDrawable(background);
    }

    /**
     * Number of lines the first childCount tags take at the group's current width (measured sizes).
     */
    public int getLineCount(int childCount) {
        // This uses the last measured width, so it only gives a useful count after a measure pass.
        // A childCount larger than the number of tags is capped at the number of tags.
        int maxLineWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        for (int i = 0; i < childCount && i < getChildCount(); i++) {
            int w = getChildAt(i).getMeasuredWidth();
            if (lines == 0) {
                lines = 1;
                lineWidth = w;
            } else if (lineWidth + spacing + w > maxLineWidth) {
                lines++;
                lineWidth = w;
            } else {
                lineWidth += spacing + w;
            }
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means a line has no limit, so every tag stays on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Each tag is first measured unconstrained to get its natural width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            int w = Math.min(child.getMeasuredWidth(), maxLineWidth);
            // A tag wider than a whole line is measured again at exactly the line width, so it
            // fills one line by itself.
            if (w < child.getMeasuredWidth()) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), childHeightSpec);
            }
            int h = child.getMeasuredHeight();
            // The first tag never wraps, so every line holds at least one tag.
            if (i > 0 && lineWidth + spacing + w > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                // Each finished line adds its height plus one spacing gap; the last line is added
                // after the loop.
                height += lineHeight + spacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (i > 0 ? spacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the spacing after the previous tag, so this is the same test as
            // in onMeasure when the laid-out width equals the measured width.
            if (i > 0 && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        if (onTagGroupListener != null) {
            // This is called after every layout pass. A listener that changes the group's size
            // causes another pass, and so another call.
            onTagGroupListener.onLayoutChanged();
        }
    }

    private int dpToPx(int dp) {
        // The + 0.5 rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5, which becomes
        // 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String tag);
    }

    public interface OnTagGroupListener {
        void onLayoutChanged();
    }
}
