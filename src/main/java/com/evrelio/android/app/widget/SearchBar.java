/*
 * A RelativeLayout that finds its search field, action button and clear icon by id after inflation
 * and sends their clicks to one listener. The action button calls onCancel in cancel mode and
 * onSearch otherwise. expand and collapse show or hide the button and change the field's right
 * margin to match. It must be inflated from a layout that holds all three ids, since the fields
 * are set only in onFinishInflate.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrelio.android.app.R;

public class SearchBar extends RelativeLayout {

    private EditText searchText;
    private Button searchButton;
    private ImageView clearButton;
    private OnSearchBarListener listener;
    private boolean cancelMode;

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public SearchBar(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SearchBar, defStyle, 0);

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If any of these ids is missing, the casts or the listener setup below fail.
        searchText = (EditText) findViewById(R.id.nav_search_text);
        searchButton = (Button) findViewById(R.id.nav_search_button);
        clearButton = (ImageView) findViewById(R.id.search_clear_button);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The mode is read at click time, so switching modes needs no new listener.
                    if (cancelMode) {
                        listener.onCancel();
                    } else {
                        listener.onSearch();
                    }
                }
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClear();
                }
            }
        });
    }

    /**
     * Converts using screen density and drops the fraction: at density 2.0, 15 dp gives 30 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getContext()
                .getResources().getDisplayMetrics().density);
    }

    public void expand() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchText.getLayoutParams();
        // A right margin of 0 lets the field reach the button that becomes visible below.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
        searchText.setLayoutParams(layoutParams);
        searchButton.setVisibility(VISIBLE);
    }

    public void collapse() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchText.getLayoutParams();

        // A 15 dp right margin takes the place of the hidden button.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, dpToPx(15), layoutParams.bottomMargin);
        searchText.setLayoutParams(layoutParams);
        searchButton.setVisibility(GONE);
    }

    public void showClearButton() {
        clearButton.setVisibility(VISIBLE);
    }

    public void hideClearButton() {
        clearButton.setVisibility(GONE);
    }

    public void switchToCancel() {
        // Only the label and the flag change here; the button's visibility changes only through
        // expand or collapse.
        searchButton.setText("取消");
        cancelMode = true;
    }

    public void showCancelButton() {
        switchToCancel();
        expand();
    }

    public void hideCancelButton() {
        // Clearing the flag makes the next button click call onSearch again.
        cancelMode = false;
        collapse();
    }

    /** Shows the button (as 取消) in cancel mode and hides it otherwise. */
    public void refreshButtons() {
        if (cancelMode) {
            expand();
        } else {
            collapse();
        }
    }

    public OnSearchBarListener getOnSearchBarListener() {
        return listener;
    }

    /**
     * Only one listener is held; passing null turns off all callbacks, since each click handler
     * checks for it.
     */
    public void setOnSearchBarListener(OnSearchBarListener listener) {
        this.listener = listener;
    }


    public interface OnSearchBarListener {
        void onSearch();

        void onCancel();

        void onClear();
    }

}
