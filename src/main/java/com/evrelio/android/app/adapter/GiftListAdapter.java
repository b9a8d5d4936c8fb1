/*
 * List adapter for gift packs. Each row shows the name, the details, a progress bar and percentage
 * text for the remaining stock, and a claim button whose colour, label and enabled state follow
 * the gift's status code. Rows are recycled through a GiftViewHolder kept in the view's tag.
 * Button taps are forwarded to the OnGiftClickListener given in the constructor. The button's tag
 * carries the row position, so the receiver can look the gift up with getGift.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.GiftListEntity;

import java.util.List;

/**
 * 礼包列表adapter
 *
 */

public class GiftListAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    /**
     * Public and held by reference, so callers can change the backing list and then refresh the
     * adapter.
     */
    public List<GiftListEntity> gifts;

    private OnGiftClickListener listener;

    /**
     * Built once from the constructor's context and reused for every row.
     */
    LayoutInflater inflater = null;

    private boolean isLoading = false;

    public GiftListAdapter(Context context, List<GiftListEntity> gifts, OnGiftClickListener listener) {
        this.context = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return getGift(i);
    }

    /**
     * Returns null when the list is null or empty. Otherwise the position must be within range.
     */
    public GiftListEntity getGift(int position) {
        return gifts == null || gifts.size() == 0 ? null : gifts.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GiftViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_tab_gift, null);
            // The holder caches each row's child views so recycled rows skip the findViewById
            // lookups.
            holder = new GiftViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_gift_name);
            holder.infoView = (TextView) view.findViewById(R.id.tv_gif_info);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_download_progress);
            holder.percentageView = (TextView) view.findViewById(R.id.tv_percentage);
            holder.giftButton = (TextView) view.findViewById(R.id.btn_get_gift);
            view.setTag(holder);
        } else {
            holder = (GiftViewHolder) view.getTag();
        }

        GiftListEntity gift = getGift(i);
        holder.nameView.setText(gift.getGiftName());
        holder.infoView.setText(gift.getDetails());


        holder.progressBar.setMax(gift.getTotalCount());

        // The bar shows what is left rather than what was handed out. With a total of 100 and 30
        // handed out, max is 100 and progress is 70.
        holder.progressBar.setProgress(gift.getTotalCount() - gift.getHandOut());

        holder.percentageView.setText(gift.getRemainPercentage());

        // A single listener, this adapter, serves every row's button, so the position goes into
        // the tag for the receiver to read back.
        holder.giftButton.setTag(i);
        holder.giftButton.setOnClickListener(this);
        // Statuses 1, 4, 5 and 10 give a gray disabled button, 2 a green enabled one, and 3 a
        // yellow enabled one. Each branch sets background, text and enabled state together, so for
        // these statuses a recycled button carries none of its previous row's look.
        if (gift.getGiftStatus() == 1) {
            holder.giftButton.setBackgroundResource(R.drawable.gift_btn_gray_selector_bottom);
            holder.giftButton.setText("未开始");
            holder.giftButton.setEnabled(false);
        } else if (gift.getGiftStatus() == 2) {
            holder.giftButton.setBackgroundResource(R.drawable.gift_btn_green_selector_bottom);
            holder.giftButton.setText("领取");
            holder.giftButton.setEnabled(true);
        } else if (gift.getGiftStatus() == 3) {
            holder.giftButton.setBackgroundResource(R.drawable.gift_btn_yellow_selector_bottom);
            holder.giftButton.setText("淘号");
            holder.giftButton.setEnabled(true);
        } else if (gift.getGiftStatus() == 4) {
            // 状态4：按钮灰色不可点，同详情页
            holder.giftButton.setBackgroundResource(R.drawable.gift_btn_gray_selector_bottom);
            holder.giftButton.setText("领取");
            holder.giftButton.setEnabled(false);
        } else if (gift.getGiftStatus() == 5) {
            holder.giftButton.setBackgroundResource(R.drawable.gift_btn_gray_selector_bottom);
            holder.giftButton.setText("已过期");
            holder.giftButton.setEnabled(false);
        } else if (gift.getGiftStatus() == 10) {
            holder.giftButton.setBackgroundResource(R.drawable.gift_btn_gray_selector_bottom);
            holder.giftButton.setText("已领取");
            holder.giftButton.setEnabled(false);

        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Forwards the tapped button view itself. The listener from the constructor must be
        // non-null.
        listener.onGiftClick(view);
    }

    static class GiftViewHolder {
        public TextView nameView;
        public TextView infoView;
        public ProgressBar progressBar;
        public TextView percentageView;
        public TextView giftButton;
    }

    public interface OnGiftClickListener {
        void onGiftClick(View v);
    }

}
