// Stand-in for ImmersionBar's KeyboardPatch (com.gyf.barlibrary.KeyboardPatch), written from its callers
// (fragment/LoginFragment, fragment/FeedBackFragment): while enabled, the given content view gets a bottom padding as
// tall as the soft keyboard, so the inputs inside it stay above the keyboard.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPatch {

    private final View decorView;
    private final View contentView;
    private final int paddingBottom;

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int keyboardHeight = decorView.getHeight() - visible.bottom;
            // Less than a quarter of the window is taken by system bars, not by a keyboard.
            if (keyboardHeight < decorView.getHeight() / 4) {
                keyboardHeight = 0;
            }
            int bottom = paddingBottom + keyboardHeight;
            if (contentView.getPaddingBottom() != bottom) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), bottom);
            }
        }
    };

    private KeyboardPatch(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        this.paddingBottom = contentView.getPaddingBottom();
    }

    public static KeyboardPatch patch(Activity activity, View contentView) {
        return new KeyboardPatch(activity, contentView);
    }

    /**
     * Only adds the listener; the library's enable() also sets the window's soft input mode to
     * adjust-resize first.
     */
    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void disable() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), paddingBottom);
    }
}
