/*
 * Builds, entirely in code, a vertical panel: a hot-search title, a TagGroup of hot words, a
 * history header with a clear action, and a RecyclerView of history rows. The view holds no
 * history logic of its own. Every tap, delete and clear is only forwarded to the listener, and the
 * list changes only when the caller calls setHistorys. The history header and list are hidden
 * together whenever the history is empty, including right after construction.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelio.android.app.adapter.SearchHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel shown while the search box has focus: the hot words as tags (highlighted ones in the
 * accent colour), then the search history as a list whose rows can be tapped or removed one by
 * one, with a "清空" action that clears it all. Taps are reported to the OnSearchHotwordListener;
 * the caller changes its history and passes it back through setHistorys.
 */
public class SearchHotwordView extends LinearLayout {

    private TagGroup hotwordGroup;
    private View historyHeader;
    private RecyclerView historyList;
    /**
     * The same list instance handed to the adapter. It is never replaced, only cleared and
     * refilled by setHistorys, so the instance the adapter was given is always the one being
     * updated.
     */
    private final List<String> historys = new ArrayList<>();
    private SearchHistoryAdapter historyAdapter;
    private OnSearchHotwordListener onSearchHotwordListener;

    public SearchHotwordView(Context context) {
        this(context, null);
    }

    public SearchHotwordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dpToPx(15);

        // Title padding: 15dp on three sides and 10dp below, above the tags.
        TextView hotTitle = createTitle(context, "热门搜索");
        hotTitle.setPadding(padding, padding, padding, dpToPx(10));
        addView(hotTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        hotwordGroup = new TagGroup(context);
        hotwordGroup.setPadding(padding, 0, padding, 0);
        hotwordGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String tag) {
                if (onSearchHotwordListener != null) {
                    onSearchHotwordListener.onHotwordClick(position, tag);
                }
            }
        });
        addView(hotwordGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, dpToPx(20), padding, dpToPx(5));
        // Weight 1 on a zero-width title makes it take all spare width, pushing "清空" to the right
        // end of the row.
        header.addView(createTitle(context, "搜索历史"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView clearView = new TextView(context);
        clearView.setText("清空");
        clearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        clearView.setTextColor(0xFF999999);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchHotwordListener != null) {
                    // Only notifies; the caller must pass an empty history back through
                    // setHistorys for the rows to disappear.
                    onSearchHotwordListener.onHistoryClear();
                }
            }
        });
        header.addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        historyHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        historyList = new RecyclerView(context);
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyAdapter = new SearchHistoryAdapter(context, historys);
        historyAdapter.setListener(new SearchHistoryAdapter.OnHistoryItemListener() {
            @Override
            public void onItemDelete(int position) {
                // The position is NO_POSITION (-1) while the list is changing.
                if (onSearchHotwordListener != null && position >= 0 && position < historys.size()) {
                    onSearchHotwordListener.onHistoryRemove(position, historys.get(position));
                }
            }

            @Override
            public void onItemClick(int position) {
                // Same bounds rule as for deletion.
                if (onSearchHotwordListener != null && position >= 0 && position < historys.size()) {
                    onSearchHotwordListener.onHistoryClick(position, historys.get(position));
                }
            }
        });
        historyList.setAdapter(historyAdapter);
        // Zero height with weight 1 gives the history list all height left after the fixed parts;
        // it scrolls within that.
        addView(historyList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Starts with an empty history, which hides the history header and list until real data
        // arrives.
        setHistorys(null);
    }

    private TextView createTitle(Context context, String text) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(0xFF333333);
        return title;
    }

    public void setOnSearchHotwordListener(OnSearchHotwordListener onSearchHotwordListener) {
        this.onSearchHotwordListener = onSearchHotwordListener;
    }

    public void setHotwords(List<String> hotwords) {
        // Replaces the hot-word tags; their positions are what setHighHotwords and onHotwordClick
        // refer to.
        hotwordGroup.setTags(hotwords);
    }

    /** Positions (in the list last given to setHotwords) of the hot words to highlight. */
    public void setHighHotwords(List<Integer> highHotwords) {
        // Each position must index a tag of the current hot words. Positions only ever get checked
        // here, never cleared.
        for (int position : highHotwords) {
            hotwordGroup.setTagChecked(position, true);
        }
    }

    /** Shows a copy of the history, newest first as given; null or empty hides the history part. */
    public void setHistorys(List<String> newHistorys) {
        // Copies the items rather than keeping the caller's list, so later changes to the caller's
        // list do not reach the adapter unnoticed.
        historys.clear();
        if (newHistorys != null) {
            historys.addAll(newHistorys);
        }
        // The header and list share one visibility, so the clear action is never shown without
        // rows.
        int visibility = historys.isEmpty() ? GONE : VISIBLE;
        historyHeader.setVisibility(visibility);
        historyList.setVisibility(visibility);
        // Refreshes every row, since the whole list may have changed.
        historyAdapter.notifyDataSetChanged();
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSearchHotwordListener {
        void onHotwordClick(int position, String value);

        void onHistoryClick(int position, String value);

        void onHistoryRemove(int position, String value);

        void onHistoryClear();
    }
}
