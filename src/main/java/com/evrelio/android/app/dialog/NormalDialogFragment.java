/*
 * Confirmation dialog fragment whose texts and flag come from its argument Bundle. onCreate copies
 * the arguments into fields, initViews writes them into the dialog_normal layout and hides what is
 * empty, initEvents routes both buttons to onClick, and setupDialog sizes the window. A click
 * dismisses the dialog and passes the stored flag to the target fragment.
 */
package com.evrelio.android.app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrelio.android.app.R;

/**
 * 通用确认弹框。参数（Bundle）：
 * KEY_DIALOG_FLAG 回调时带回的标识；KEY_DIALOG_TITLE 标题（空则不显示）；KEY_DIALOG_CONTENT 内容；
 * KEY_DIALOG_BUTTON_CANCLE / KEY_DIALOG_BUTTON_OK 按钮文字（确定为空则只有一个按钮）；
 * KEY_DIALOG_CAN_BACK_CANCLE 为 false 时返回键和点击外部都不能关闭。
 * 点击按钮关闭弹框并回调目标 Fragment（须实现 DialogFragmentListener）。
 */
public class NormalDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private int flag;
    private String title;
    private String content;
    private String cancleText;
    private String okText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, so a fragment created without them fails here. A missing flag
        // reads as 0 and a missing cancelable value reads as true.
        Bundle args = getArguments();
        flag = args.getInt("KEY_DIALOG_FLAG");
        title = args.getString("KEY_DIALOG_TITLE");
        content = args.getString("KEY_DIALOG_CONTENT");
        cancleText = args.getString("KEY_DIALOG_BUTTON_CANCLE");
        okText = args.getString("KEY_DIALOG_BUTTON_OK");
        setCancelable(args.getBoolean("KEY_DIALOG_CAN_BACK_CANCLE", true));
    }

    @Override
    protected int obtainCreateViewID() {
        return R.layout.dialog_normal;
    }

    @Override
    protected void initViews(View contentView) {
        TextView titleText = findView(R.id.dialog_normal_title);
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findView(R.id.dialog_normal_content)).setText(content);
        ((TextView) findView(R.id.dialog_normal_cancle)).setText(cancleText);
        ((TextView) findView(R.id.dialog_normal_ok)).setText(okText);
        // With no OK text, the OK button and its divider are hidden and only the cancel button is
        // left; the cancel button itself is never hidden.
        if (TextUtils.isEmpty(okText)) {
            findView(R.id.dialog_normal_ok).setVisibility(View.GONE);
            findView(R.id.dialog_normal_divider).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents(View contentView) {
        findView(R.id.dialog_normal_cancle).setOnClickListener(this);
        findView(R.id.dialog_normal_ok).setOnClickListener(this);
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        // White card on a transparent window, 80% of the screen width.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Starts from the window's current attributes so only the width changes; on a 720 px
        // screen it becomes 720 * 4 / 5 = 576 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dm.widthPixels * 4 / 5;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the listener runs after the dialog has been told to
        // close. Any click other than the OK button counts as cancel.
        dismiss();
        DialogFragmentListener listener = (DialogFragmentListener) getTargetFragment();
        if (v.getId() == R.id.dialog_normal_ok) {
            listener.onDialogFragmentOk(flag);
        } else {
            listener.onDialogFragmentCancle(flag);
        }
    }
}
