/*
 * Supplies the base class with three bundled layouts for its empty, error and loading views, then
 * applies optional XML attributes for text, padding and text size to the empty and error views.
 * initViews must run before applyAttributes, because the attribute step casts and searches the
 * views it installs. updateErrorState toggles two child panels by the NetworkMonitor check.
 */
package com.evrelio.android.app.loadretry;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.util.NetworkMonitor;

public class BasicEmptyView extends BaseEmptyView {

    public BasicEmptyView(Context context) {
        super(context);
        // Without attributes the layouts keep their bundled text and sizes.
        initViews();
    }

    public BasicEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(attrs);
    }

    public BasicEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyAttributes(attrs);
    }

    private void initViews() {

        // Each layout is inflated with this view as parent for its layout parameters but not
        // attached here, then handed to the base class setter.
        setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.default_empty, this, false));
        setErrorView(LayoutInflater.from(getContext()).inflate(R.layout.default_error, this, false));
        setLoadingView(LayoutInflater.from(getContext()).inflate(R.layout.default_loading, this, false));
    }

    private void applyAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BasicEmptyView, 0, 0);
        try {
            // The empty layout's root must be a TextView or the cast throws.
            String emptyText = a.getString(R.styleable.BasicEmptyView_bevEmptyText);
            if (!TextUtils.isEmpty(emptyText)) {
                ((TextView)getEmptyView()).setText(emptyText);
            }

            String errorText = a.getString(R.styleable.BasicEmptyView_bevErrorText);
            // Looked up even when no error text is given, because the padding and size steps below
            // also use it, so default_error must contain emptyView_errorText.
            TextView errorTxt = (TextView) getErrorView().findViewById(R.id.emptyView_errorText);
            if (!TextUtils.isEmpty(errorText)) {
                errorTxt.setText(errorText);
            }

            // -1 marks an unset attribute; getDimension returns pixels as a float that is
            // truncated, so 7.8px becomes 7.
            int padding = (int) a.getDimension(R.styleable.BasicEmptyView_bevTextPadding, -1);
            if (padding != -1) {
                getEmptyView().setPadding(padding, padding, padding, padding);
                errorTxt.setPadding(padding, padding, padding, padding);
            }

            // setTextSize(float) takes sp units, so a value of 14 gives 14sp text.
            int textSize = a.getInteger(R.styleable.BasicEmptyView_bevTextSizeSp, -1);
            if (textSize != -1) {
                ((TextView)getEmptyView()).setTextSize(textSize);
                errorTxt.setTextSize(textSize);
            }
        } finally {
            a.recycle();
        }
    }

    @NonNull
    @Override
    public View getEmptyView() {
        return super.getEmptyView();
    }

    @NonNull
    @Override
    public View getErrorView() {
        return super.getErrorView();
    }

    @NonNull
    @Override
    public View getLoadingView() {
        return super.getLoadingView();
    }

    @Override
    public void updateErrorState() {
        super.updateErrorState();

        // When checkNetwork returns true the generic error panel shows and the no-network panel
        // hides, otherwise the reverse; both ids are searched from this view downward, so they
        // must be among its children when called.
        if (NetworkMonitor.getInstance(EvrelioApplication.getInstance()).checkNetwork()) {
            View errorView = findViewById(R.id.rel_request_error);
            View noNetworkView = findViewById(R.id.rel_request_no_network);
            errorView.setVisibility(VISIBLE);
            noNetworkView.setVisibility(GONE);
        } else {
            View errorView = findViewById(R.id.rel_request_error);
            View noNetworkView = findViewById(R.id.rel_request_no_network);
            errorView.setVisibility(GONE);
            noNetworkView.setVisibility(VISIBLE);
        }
    }
}
