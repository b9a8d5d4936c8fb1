/*
 * A vertical block built in code: a header row with a 20dp icon and a title, then a TagGroup of
 * category titles. Tag taps are turned into onCategoryClick calls carrying this view and the tag's
 * position. The cateset entity is only stored for callers to read back. Keeping it consistent with
 * the tags given to setTags is left to the caller.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelio.android.app.entity.SearchCatesetEntity;

import java.util.List;

/**
 * One category set on the search page: its icon and title, then one tag per category. A tap on a
 * tag reports this view and the tag's position, which is the category's index in the cateset's
 * category list.
 */
public class SearchCatesetView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private TagGroup tagGroup;
    /**
     * Never read by this view; kept so a listener can fetch it through getCateset from the view it
     * receives.
     */
    private SearchCatesetEntity cateset;
    private OnCategoryClickListener onCategoryClickListener;

    public SearchCatesetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = dpToPx(15);
        // 15dp at the sides, 12dp at the top and bottom.
        setPadding(padding, dpToPx(12), padding, dpToPx(12));
        // The view sets its own full-width, wrap-height params, so it can be added to a parent
        // without passing any.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(iconView, new LayoutParams(dpToPx(20), dpToPx(20)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(0xFF333333);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dpToPx(8);
        header.addView(titleView, titleParams);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tagGroup = new TagGroup(context);
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String tag) {
                if (onCategoryClickListener != null) {
                    onCategoryClickListener.onCategoryClick(SearchCatesetView.this, position);
                }
            }
        });
        LayoutParams tagParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Separates the tags from the header row by 10dp.
        tagParams.topMargin = dpToPx(10);
        addView(tagGroup, tagParams);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    public void setCatesetTitle(String title) {
        titleView.setText(title);
    }

    public void setCatesetIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /** One tag per category title, in category-list order. */
    public void setTags(List<String> tags) {
        tagGroup.setTags(tags);
    }

    public void setCateset(SearchCatesetEntity cateset) {
        // Only stored; nothing is redrawn from it, so setTags, setCatesetTitle and setCatesetIcon
        // must be called separately.
        this.cateset = cateset;
    }

    public SearchCatesetEntity getCateset() {
        return cateset;
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel; for example, 15dp at density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(SearchCatesetView view, int categoryPosition);
    }
}
