/*
 * Builds and shows a one-off alert dialog from the dialog_alert layout through a fluent chain.
 * builder() inflates the layout, keeps references to its six text views and creates the Dialog.
 * Every setter then writes into those views, so builder() must run first or the setters hit null
 * fields. Each button setter shows its button and wraps the caller's listener so the dialog closes
 * after it runs. show() only displays the dialog that was already built.
 */
package com.evrelio.android.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrelio.android.app.R;

/**
 * 链式提示框：new DialogUntil(context).builder().setTitle(..).setMsg(..)
 * .setLeftButton(..).setRightButton(..).setCancelable(..).show()。
 * 礼包码提示用 setCode + setCopyButton。只显示设置过的部分；点击任一按钮先执行其监听再关闭提示框。
 */
public class DialogUntil {

    private final Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView msgText;
    private TextView codeText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView copyButton;

    public DialogUntil(Context context) {
        this.context = context;
    }

    /**
     * 创建对话框及其视图，之后的 set 方法都在这个对话框上设置
     */
    public DialogUntil builder() {
        // Inflated with a null parent because the Dialog becomes its container in setContentView
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        titleText = (TextView) view.findViewById(R.id.dialog_alert_title);
        msgText = (TextView) view.findViewById(R.id.dialog_alert_msg);
        codeText = (TextView) view.findViewById(R.id.dialog_alert_code);
        leftButton = (TextView) view.findViewById(R.id.dialog_alert_left);
        rightButton = (TextView) view.findViewById(R.id.dialog_alert_right);
        copyButton = (TextView) view.findViewById(R.id.dialog_alert_copy);

        dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, otherwise the platform
        // rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // White card on a transparent window, 80% of the screen width.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is multiplied before it is divided, so a 1080 px wide screen gives 1080 * 4 /
        // 5 = 864 px; the height follows the content.
        window.setLayout(dm.widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public DialogUntil setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogUntil setMsg(String msg) {
        msgText.setText(msg);
        msgText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 显示礼包码
     */
    public DialogUntil setCode(String code) {
        codeText.setText(code);
        codeText.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogUntil setLeftButton(String text, View.OnClickListener listener) {
        return setButton(leftButton, text, listener);
    }

    public DialogUntil setRightButton(String text, View.OnClickListener listener) {
        return setButton(rightButton, text, listener);
    }

    public DialogUntil setCopyButton(String text, View.OnClickListener listener) {
        return setButton(copyButton, text, listener);
    }

    public DialogUntil setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Calling a button setter again replaces its text and click handler. The listener is called on
     * every click without a null check, so callers must pass one. It runs before dismiss, while
     * the dialog is still showing.
     */
    private DialogUntil setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }
}
