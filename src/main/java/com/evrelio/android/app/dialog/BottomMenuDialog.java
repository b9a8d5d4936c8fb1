/*
 * Dialog assembled by a Builder that collects text and listener pairs. create() inflates one row
 * per pair in the order added, wires cancel to dismiss, and styles the window as a bottom sheet.
 */
package com.evrelio.android.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelio.android.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单：标题、若干菜单项和取消。菜单项只调用各自的监听（由监听自己关闭对话框），取消关闭对话框。
 * 用 Builder 创建：new BottomMenuDialog.Builder(context).setTitle(..).addMenu(..).create().show()
 */
public class BottomMenuDialog extends Dialog {

    /**
     * Private, so dialogs come only from Builder.create().
     */
    private BottomMenuDialog(Context context) {
        super(context);
        // Requested in the constructor, before create() sets the content, since window features
        // must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Kept as parallel lists; addMenu appends to both, so index i of one always pairs with
         * index i of the other.
         */
        private final List<String> menuTexts = new ArrayList<>();
        private final List<View.OnClickListener> menuListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder addMenu(String text, View.OnClickListener listener) {
            menuTexts.add(text);
            menuListeners.add(listener);
            return this;
        }

        public BottomMenuDialog create() {
            // Each create() call builds a new dialog, so one Builder can make several with the
            // same rows; the variable is final so the cancel listener can capture it.
            final BottomMenuDialog dialog = new BottomMenuDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.dialog_bottom_menu, null);
            TextView titleText = (TextView) contentView.findViewById(R.id.dialog_bottom_menu_title);
            titleText.setText(title);
            // A null or empty title hides the title view rather than leaving a blank row.
            titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
            LinearLayout items = (LinearLayout) contentView.findViewById(R.id.dialog_bottom_menu_items);
            for (int i = 0; i < menuTexts.size(); i++) {
                // Inflated with items as the parent so its layout params fit the LinearLayout, but
                // attached only by addView.
                TextView item = (TextView) inflater.inflate(R.layout.dialog_bottom_menu_item, items, false);
                item.setText(menuTexts.get(i));
                // A null listener leaves that row without a click handler.
                item.setOnClickListener(menuListeners.get(i));
                items.addView(item);
            }
            contentView.findViewById(R.id.dialog_bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(contentView);

            // Full-width sheet at the bottom of the screen.
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.DialogAnimShare);
            // Tapping outside the sheet dismisses it too.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
