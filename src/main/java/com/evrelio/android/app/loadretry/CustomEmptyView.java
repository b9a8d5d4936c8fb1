/*
 * Lets XML choose the layouts for the base class's empty, error and loading views; each of the
 * three attributes is optional and independent of the others.
 */
package com.evrelio.android.app.loadretry;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.evrelio.android.app.R;

public class CustomEmptyView extends BaseEmptyView {

    public CustomEmptyView(Context context) {
        // With no attributes nothing is inflated, so whatever views the base class holds stay in
        // place.
        super(context);
    }

    public CustomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public CustomEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomEmptyView, 0, 0);
        try {
            LayoutInflater li = LayoutInflater.from(getContext());

            // getResourceId returns the -1 default when the attribute is absent, leaving that view
            // untouched; a given layout is inflated with this as parent for its layout parameters
            // but not attached.
            int emptyLayout = a.getResourceId(R.styleable.CustomEmptyView_emptyLayout, -1);
            if (emptyLayout != -1) {
                setEmptyView(li.inflate(emptyLayout, this, false));
            }

            int errorLayout = a.getResourceId(R.styleable.CustomEmptyView_errorLayout, -1);
            if (errorLayout != -1) {
                setErrorView(li.inflate(errorLayout, this, false));
            }

            int loadingLayout = a.getResourceId(R.styleable.CustomEmptyView_loadingLayout, -1);
            if (loadingLayout != -1) {
                setLoadingView(li.inflate(loadingLayout, this, false));
            }
        } finally {
            a.recycle();
        }
    }
}
