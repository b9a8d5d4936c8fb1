/*
 * Fixes the order in which subclass hooks run: the layout id, initViews and then initEvents while
 * the view is built, and setupDialog once the dialog holds that view.
 */
package com.evrelio.android.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 对话框 Fragment 模板：子类给出布局（obtainCreateViewID），在 initViews / initEvents 中取控件、设监听，
 * 在 setupDialog 中设置窗口（位置、宽度、动画等）。对话框不带标题栏。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the dialog exists, so it is built without a title; theme 0 keeps the
        // default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to container; DialogFragment places the returned view in its dialog later.
        contentView = inflater.inflate(obtainCreateViewID(), container, false);
        initViews(contentView);
        initEvents(contentView);
        return contentView;
    }

    /**
     * The dialog gets its content in super.onActivityCreated, so the window is set up after it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupDialog(getDialog());
    }

    /**
     * 对话框布局 id
     */
    protected abstract int obtainCreateViewID();

    protected abstract void initViews(View contentView);

    protected abstract void initEvents(View contentView);

    /**
     * 设置对话框窗口，默认不做修改
     */
    protected void setupDialog(Dialog dialog) {
    }

    /**
     * 在对话框布局中查找控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // contentView is null before onCreateView runs. The cast is unchecked, so a wrong target
        // type fails with ClassCastException where the result is assigned.
        return (T) contentView.findViewById(id);
    }
}
