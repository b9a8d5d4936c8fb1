/*
 * Shows each recharge amount as a formatted price-and-gold label, plus a hot marker, with the same
 * recycled-row and tagged-holder pattern as the channel list. Both views are set on every call, so
 * a reused row never keeps the previous item's text or marker.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.RechargeInfoEntity;

/**
 * <b>功能描述：</b>为充值金额列表提供的适配器<br>
 * 
 */
public class RechargeInfoAdapter extends BaseListAdapter<RechargeInfoEntity> {

	private Context context;
	private LayoutInflater inflater;

	public RechargeInfoAdapter(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RechargeViewHolder holder;
		// A null convertView means no row can be reused, so the layout is inflated and its
		// children are looked up once; later calls read the holder from the tag.
		if (CommonUtils.isNull(convertView)) {
			holder = new RechargeViewHolder();
			convertView = inflater.inflate(R.layout.evrelio_item_recharge_list, null);
			holder.priceText = (TextView) convertView.findViewById(R.id.evrelio_txv_recharge_item);
			holder.hotIcon = (ImageView) convertView.findViewById(R.id.evrelio_imv_recharge_hot);
			convertView.setTag(holder);
		} else {
			holder = (RechargeViewHolder) convertView.getTag();
		}

		RechargeInfoEntity entity = getItem(position);
		double price = entity.getPayPrice();
		int goldValue = entity.getGoldValue();
		int hot = entity.getIsHot();
		// Prices above 1 are cast to int, so 6.0 prints as "6". Prices of 1 or less keep the
		// double form, so 0.5 prints as "0.5" and 1 prints as "1.0".
		if(price > 1){
			String moneyAndGold = String.format(context.getString(R.string.evrelio_lale_recharge_money), String.valueOf((int)price), goldValue);
			holder.priceText.setText(moneyAndGold);
		}
		else{
			String moneyAndGold = String.format(context.getString(R.string.evrelio_lale_recharge_money), String.valueOf(price), goldValue);
			holder.priceText.setText(moneyAndGold);
		}
		// Only the value 1 shows the hot icon. Every other value hides it, which also clears an
		// icon left visible on a recycled row.
		if (1 == hot) {
			holder.hotIcon.setVisibility(View.VISIBLE);
		} else {
			holder.hotIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class RechargeViewHolder {
		TextView priceText;
		ImageView hotIcon;
	}
}
