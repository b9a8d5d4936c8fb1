/*
 * A vertical LinearLayout holds one horizontal content row: a spinner, then a hint. setState swaps
 * the text and the spinner's visibility. hide, show and setBottomMargin edit the content row's
 * LayoutParams and set them again, so the change is laid out. init builds the views before calling
 * setState, because setState uses them.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * "加载更多" footer of LoadMoreListView: a hint text, or a spinner while loading. The content can
 * be hidden (height 0) and shown again, and its bottom margin set.
 */
public class XFooterView extends LinearLayout {

    /**
     * These are the values setState expects; any value other than ready or loading shows the
     * normal text.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private LinearLayout contentView;
    private ProgressBar progressBar;
    private TextView hintView;

    public XFooterView(Context context) {
        this(context, null);
    }

    public XFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = dpToPx(10);

        contentView = new LinearLayout(context);
        contentView.setOrientation(HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        int size = dpToPx(20);
        // This LayoutParams is LinearLayout.LayoutParams, the type the later casts on
        // contentView's params rely on.
        LayoutParams barParams = new LayoutParams(size, size);
        barParams.rightMargin = dpToPx(8);
        contentView.addView(progressBar, barParams);

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setTextColor(0xFF999999);
        contentView.addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer starts in the normal state, so the hint is never blank.
        setState(STATE_NORMAL);
    }

    /**
     * 0 normal ("加载更多"), 1 ready ("松开载入更多"), 2 loading (spinner and "正在加载...").
     */
    public void setState(int state) {
        if (state == STATE_LOADING) {
            progressBar.setVisibility(VISIBLE);
            hintView.setText("正在加载...");
        } else {
            progressBar.setVisibility(GONE);
            hintView.setText(state == STATE_READY ? "松开载入更多" : "加载更多");
        }
    }

    public void setBottomMargin(int height) {
        // A negative height is ignored and the last margin kept; 0 clears the margin.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /** Collapses the content to no height. */
    public void hide() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // Setting the height to 0 and the visibility to GONE together collapses the row; show
        // undoes both.
        lp.height = 0;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // WRAP_CONTENT restores the natural height the row had after init.
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(VISIBLE);
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
