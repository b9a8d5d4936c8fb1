/*
 * FrameLayout that switches between its ordinary children and up to three state views. Each setter
 * goes through replaceStateView, which swaps out the previous view of that kind and adds the new
 * one hidden. Every show method then goes through showOnly, which tells state views from content
 * by comparing each child with the three fields.
 */
package com.evrelio.android.app.loadretry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrelio.android.app.R;

/**
 * 多状态容器：在布局中包住页面内容，按需显示内容、加载中或错误（请求失败 / 无网络）中的一种。
 * 状态视图由子类通过 setEmptyView / setErrorView / setLoadingView 提供，加入本容器并默认隐藏；
 * 其余子视图都算作页面内容。
 * 错误视图中 id 为 rel_request_error / rel_request_no_network 的两块面板分别对应请求失败和无网络。
 */
public class BaseEmptyView extends FrameLayout {

    private View emptyView;
    private View errorView;
    private View loadingView;

    public BaseEmptyView(Context context) {
        super(context);
    }

    public BaseEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View view) {
        // The view must not be null, since replaceStateView sets its visibility before adding it.
        emptyView = replaceStateView(emptyView, view);
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View view) {
        errorView = replaceStateView(errorView, view);
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View view) {
        loadingView = replaceStateView(loadingView, view);
    }

    public void showLoading() {
        // If no loading view was set, showOnly receives null and the content is shown instead.
        showOnly(loadingView);
    }

    /**
     * 显示页面内容，隐藏所有状态视图
     */
    public void showContent() {
        showOnly(null);
    }

    /**
     * 请求失败：显示错误视图，由 updateErrorState 决定显示哪块面板
     */
    public void showError() {
        showOnly(errorView);
        // Runs after the error view is made visible so an override can choose the panel;
        // showNoNetwork bypasses it.
        updateErrorState();
    }

    /**
     * 无网络：显示错误视图中的无网络面板
     */
    public void showNoNetwork() {
        showOnly(errorView);
        showErrorPanel(false);
    }

    /**
     * 错误视图显示时调用，默认显示请求失败面板；子类可按网络状态改选面板
     */
    public void updateErrorState() {
        showErrorPanel(true);
    }

    private void showErrorPanel(boolean requestError) {
        // findViewById searches the whole container, so panels with these ids inside the content
        // are toggled too.
        View errorPanel = findViewById(R.id.rel_request_error);
        View noNetworkPanel = findViewById(R.id.rel_request_no_network);
        // Custom error layouts need not have the two panels.
        if (errorPanel != null) {
            errorPanel.setVisibility(requestError ? VISIBLE : GONE);
        }
        if (noNetworkPanel != null) {
            noNetworkPanel.setVisibility(requestError ? GONE : VISIBLE);
        }
    }

    private View replaceStateView(View oldView, View newView) {
        if (oldView != null) {
            removeView(oldView);
        }
        newView.setVisibility(GONE);
        addView(newView);
        return newView;
    }

    /**
     * Shows stateView alone, or the content children when stateView is null.
     */
    private void showOnly(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == emptyView || child == errorView || child == loadingView;
            // For example, with children content, loading and error, showLoading hides the
            // content, shows loading and hides error. With null, all state views are hidden and
            // every other child is shown.
            boolean show = isState ? child == stateView : stateView == null;
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
