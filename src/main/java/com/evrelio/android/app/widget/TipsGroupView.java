/*
 * setTips rebuilds all children each time. For each index it adds a framed name label, then a
 * content label only when that content is non-empty. contents must have at least as many entries
 * as names; extra entries are ignored.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of small tips under a game (from its GameFlag): each tip is a framed label with its name
 * followed by its content in plain small text.
 */
public class TipsGroupView extends LinearLayout {

    private static final int COLOR_TIP = 0xFFFA8A31;
    private static final int COLOR_CONTENT = 0xFF999999;

    public TipsGroupView(Context context) {
        this(context, null);
    }

    public TipsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** names.get(i) and contents.get(i) belong to the same tip. */
    public void setTips(List<String> names, List<String> contents) {
        // Old children are removed first so repeated calls do not stack rows.
        removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            TextView nameView = new TextView(getContext());
            nameView.setText(names.get(i));
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            nameView.setTextColor(COLOR_TIP);
            nameView.setSingleLine(true);
            nameView.setPadding(dpToPx(3), 0, dpToPx(3), 0);
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(dpToPx(2));
            frame.setStroke(dpToPx(1), COLOR_TIP);
            nameView.setBackgroundDrawable(frame);
            LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every tip after the first gets an 8dp gap before its name; its content sits 3dp
            // after the name.
            nameParams.leftMargin = i > 0 ? dpToPx(8) : 0;
            addView(nameView, nameParams);

            String content = contents.get(i);
            // When content is null or empty no view is added, so the next name follows directly.
            if (!TextUtils.isEmpty(content)) {
                TextView contentView = new TextView(getContext());
                contentView.setText(content);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                contentView.setTextColor(COLOR_CONTENT);
                contentView.setSingleLine(true);
                // Only the content ellipsizes at the end; a name is single-line with no ellipsis.
                contentView.setEllipsize(TextUtils.TruncateAt.END);
                LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                contentParams.leftMargin = dpToPx(3);
                addView(contentView, contentParams);
            }
        }
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
