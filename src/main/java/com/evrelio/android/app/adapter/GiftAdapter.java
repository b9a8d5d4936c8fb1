/*
 * Shows a list of gift codes in a RecyclerView, one item_my_gift row per GiftEntity in the public
 * gifts list. onCreateViewHolder inflates a row and keeps its child views in a GiftViewHolder.
 * onBindViewHolder fills those views and uses the expiry and used flags to show either a copy
 * button or a status badge. Tapping a row goes through the holder to the optional
 * GiftItemClickListener with the bound position. Tapping copy puts the code on the clipboard and
 * shows a toast.
 */
package com.evrelio.android.app.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.entity.GiftEntity;

import java.util.ArrayList;

/**
 * Count and bind both read the gifts list directly, so changes to it appear only after the adapter
 * is notified.
 */
public class GiftAdapter extends RecyclerView.Adapter {

    private BaseFragment fragment;
    public ArrayList<GiftEntity> gifts;
    private LayoutInflater inflater;
    /**
     * May stay null; the holder checks it before each call.
     */
    private GiftItemClickListener listener;

    public interface GiftItemClickListener {
        void onItemClick(int position);
    }

    public GiftAdapter(BaseFragment fragment, ArrayList<GiftEntity> gifts) {
        this.fragment = fragment;
        // The fragment's activity is read here at construction, so the fragment must already be
        // attached to an activity.
        inflater = LayoutInflater.from(this.fragment.getActivity());
        this.gifts = gifts;
    }

    public void setListener(GiftItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_my_gift, parent, false);
        GiftViewHolder viewHolder = new GiftViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GiftViewHolder viewHolder = (GiftViewHolder) holder;
        final GiftEntity gift = gifts.get(position);
        // Stored so that a row click reports the index this view was last bound to.
        viewHolder.position = position;
        viewHolder.icon.setImageURI(gift.getGiftIcon());
        viewHolder.title.setText(gift.getGiftName());
        viewHolder.time.setText(gift.getExpiryDate());
        // 验证码显示并设置复制功能
        viewHolder.code.setText(gift.getGiftCode());
        // Expired takes precedence over used, so an expired gift shows the expired badge even if
        // it was used. Only a gift with both flags at 0 gets the copy button. Each branch sets
        // both views because a recycled holder keeps the visibility from its earlier row.
        if (gift.getIsExpiryed() == 0) {
            if (gift.getIsUsed() == 0) {
                viewHolder.copyButton.setVisibility(View.VISIBLE);
                viewHolder.usedBadge.setVisibility(View.GONE);
            } else {
                viewHolder.copyButton.setVisibility(View.GONE);
                viewHolder.usedBadge.setVisibility(View.VISIBLE);
                viewHolder.usedBadge.setBackgroundResource(R.drawable.ic_git_already_use);
            }
        } else {
            viewHolder.copyButton.setVisibility(View.GONE);
            viewHolder.usedBadge.setVisibility(View.VISIBLE);
            viewHolder.usedBadge.setBackgroundResource(R.drawable.ic_git_expired);
        }
        // Each bind replaces the previous listener, so a copy always uses the gift of the current
        // row, even while the button is hidden.
        viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ClipboardManager cm = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String code = gift.getGiftCode();
                // Only the text after the last colon is copied, e.g. "Code:AB12" gives "AB12".
                // With no colon, lastIndexOf returns -1 and the whole code is copied.
                int indexKey = code.lastIndexOf(":");
                cm.setText(code.substring(indexKey + 1, code.length()));
                fragment.showShortToast("复制成功");
            }
        });
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        public SimpleDraweeView icon;
        public TextView title;
        public TextView time;
        public TextView code;
        public ImageView usedBadge;
        public TextView copyButton;

        public GiftViewHolder(View convertView) {
            super(convertView);
            icon = (SimpleDraweeView) convertView.findViewById(R.id.game_image);
            title = (TextView) convertView.findViewById(R.id.game_title);
            time = (TextView) convertView.findViewById(R.id.tv_time);
            code = (TextView) convertView.findViewById(R.id.tv_activation);
            usedBadge = (ImageView) convertView.findViewById(R.id.imv_expired);
            copyButton = (TextView) convertView.findViewById(R.id.btn_copy);

            // The holder is the row's click listener. It reads the adapter's listener field at
            // click time, so setListener may be called after rows exist.
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

}
