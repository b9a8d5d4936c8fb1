package com.evrelio.android.app.dialog;

/**
 * NormalDialogFragment 的按钮回调，由目标 Fragment（setTargetFragment）实现；
 * flag 为弹框参数 KEY_DIALOG_FLAG 的值，用于区分同一页面的不同弹框。
 */
public interface DialogFragmentListener {

    /**
     * Both callbacks come after the dialog is dismissed. Closing it with the back key or an
     * outside tap calls neither.
     */
    void onDialogFragmentOk(int flag);

    void onDialogFragmentCancle(int flag);
}
