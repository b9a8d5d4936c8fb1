package com.evrelio.android.app.widget;

import java.util.List;

/**
 * Told the positions of all selected tags of a FlowTagLayout after each tap (empty when none is
 * selected).
 */
public interface OnTagSelectListener {
    /**
     * Each call gets a new list in ascending position order, so keeping or changing it does not
     * affect the layout.
     */
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
