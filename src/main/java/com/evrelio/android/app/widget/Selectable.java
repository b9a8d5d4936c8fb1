package com.evrelio.android.app.widget;

/**
 * Implemented by a FlowTagLayout adapter to say which tags a tap may select; the layout asks it per
 * position and ignores taps on tags that are not selectable.
 */
public interface Selectable {
    boolean isSelectable(int position);
}
