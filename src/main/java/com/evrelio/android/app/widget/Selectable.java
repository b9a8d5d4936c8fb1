package com.evrelio.android.app.widget;

/**
 * Implemented by a FlowTagLayout adapter to say which tags start out selected; the layout asks it
 * per position when it builds the tags (in the single mode, only the first such tag is selected).
 * A tap may select any tag.
 */
public interface Selectable {
    /**
     * position is the adapter position; true makes that tag start selected.
     */
    boolean isSelectable(int position);
}
