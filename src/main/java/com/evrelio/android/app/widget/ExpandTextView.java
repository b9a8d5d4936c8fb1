package com.evrelio.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text block (the game introduction) shown collapsed to a few lines; when the text is longer, a
 * "展开" toggle under it expands it to full length and "收起" collapses it again.
 */
public class ExpandTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 4;

    private TextView contentView;
    private TextView toggleView;
    private boolean collapsed = true;
    /** Set when the text changes, so the next measure decides again whether a toggle is needed. */
    private boolean relayout;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF666666);
        contentView.setLineSpacing(0, 1.2f);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        toggleView = new TextView(context);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleView.setTextColor(0xFFFA8A31);
        toggleView.setGravity(Gravity.CENTER);
        // This is 6 dp rounded to whole pixels, for example 12 px at density 2.
        int padding = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
        toggleView.setPadding(0, padding, 0, padding);
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                // applyState changes maxLines, which relayouts through the normal path because
                // relayout is already false.
                applyState();
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the text collapsed. */
    public void setContent(String content) {
        // New text always starts collapsed, even if the previous text was expanded.
        collapsed = true;
        relayout = true;
        contentView.setText(content);
        requestLayout();
    }

    private void applyState() {
        contentView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleView.setText(collapsed ? "展开" : "收起");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measure after setContent checks the line count again. Later toggles reuse
        // the visibility decided then.
        if (!relayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the full text first to learn whether it is longer than the collapsed height.
        toggleView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With four lines or fewer, the toggle stays hidden and the text keeps no line limit.
        if (contentView.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        toggleView.setVisibility(VISIBLE);
        applyState();
        // The view is measured again because the toggle and the collapsed line limit change this
        // layout's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
