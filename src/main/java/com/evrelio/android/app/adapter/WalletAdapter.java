/*
 * Fills a list of wallet gold entries for a BaseAdapter-backed view, one item_my_wallet row per
 * GoldEntity. getView reuses a recycled row when given one and keeps that row's child views in a
 * WalletViewHolder stored as the view's tag. It then binds the icon, title, scope text, platform
 * icon and amount. getItem and getView share the getGold lookup, which yields null for a null or
 * empty list.
 */
package com.evrelio.android.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.GoldEntity;

import java.util.List;

public class WalletAdapter extends BaseAdapter {
	public List<GoldEntity> golds;
	Context context;
	LayoutInflater inflater = null;
	@SuppressWarnings("unused")
	private boolean unusedFlag = false;

	public WalletAdapter(Context context, List<GoldEntity> golds) {
		this.context = context;
		this.golds = golds;
		this.unusedFlag = false;
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WalletViewHolder viewHolder = null;
		// A new row is inflated and its views are looked up only once. The holder is saved in the
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_wallet, null);
			viewHolder = new WalletViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.game_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.game_title);
			viewHolder.serviceStyle = (TextView) convertView.findViewById(R.id.service_style);
			viewHolder.platformIcon = (ImageView) convertView.findViewById(R.id.imv_model);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WalletViewHolder) convertView.getTag();
		}
		final GoldEntity gold = this.getGold(position);
		viewHolder.icon.setImageURI(gold.getGoldIcon());
		viewHolder.title.setText(gold.getTitle());
		viewHolder.serviceStyle.setText(gold.getScopeDesc());
		// Platform 1 shows the Apple icon and 2 the Android icon. Any other value hides the icon,
		// which also clears a badge left over from the row's earlier use.
		if (gold.getPlatform() == 1) {
			viewHolder.platformIcon.setVisibility(View.VISIBLE);
			viewHolder.platformIcon.setBackgroundResource(R.drawable.ic_apple);
		} else if (gold.getPlatform() == 2) {
			viewHolder.platformIcon.setVisibility(View.VISIBLE);
			viewHolder.platformIcon.setBackgroundResource(R.drawable.ic_android);
		} else {
			viewHolder.platformIcon.setVisibility(View.GONE);
		}
		viewHolder.amount.setText(gold.getGoldAmount());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows.
		return golds == null ? 0 : golds.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getGold(position);
	}

	/**
	 * Returns null only when the list is null or empty. Otherwise an out-of-range position throws
	 * from List.get.
	 */
	public GoldEntity getGold(int position) {
		GoldEntity gold = null;
		if ((golds != null) && (golds.size() != 0)) {
			gold = golds.get(position);
		}
		return gold;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	static class WalletViewHolder {
		public SimpleDraweeView icon;
		public TextView title;
		public TextView serviceStyle;
		public ImageView platformIcon;
		public TextView amount;
	}

}
