package com.evrelio.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the screens with input fields (login, feedback). The fragments hand it to
 * KeyboardPatch, which moves this layout's content up while the soft keyboard is open.
 */
public class EditTextObserverLayout extends LinearLayout {

    /**
     * Adds no behaviour to LinearLayout. These constructors let layouts inflate it with attributes
     * or a default style.
     */
    public EditTextObserverLayout(Context context) {
        super(context);
    }

    public EditTextObserverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextObserverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
