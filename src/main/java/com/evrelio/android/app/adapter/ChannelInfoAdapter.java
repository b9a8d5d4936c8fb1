/*
 * Shows each recharge channel row with the channel's name and an icon chosen by its numeric type.
 * Rows are recycled: getView inflates the layout only when no view is handed in, keeps the two
 * child views in a holder stored as the view's tag, and rebinds both from the item on every call.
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
import com.evrelio.android.app.entity.ChannelInfoEntity;

/**
 * 为充值渠道列表提供的适配器<br>
 * 
 */
public class ChannelInfoAdapter extends BaseListAdapter<ChannelInfoEntity> {

	private Context context;
	private LayoutInflater inflater;

	public ChannelInfoAdapter(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder;
		// A null convertView means no row can be reused, so the layout is inflated and its
		// children are looked up once; later calls read the holder back from the tag.
		if (CommonUtils.isNull(convertView)) {
			holder = new ChannelViewHolder();
			convertView = inflater.inflate(R.layout.evrelio_item_recharge_method, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.evrelio_txv_recharge_method_title);
			holder.iconView = (ImageView) convertView.findViewById(R.id.evrelio_imv_recharge_method_icon);
			convertView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}

		ChannelInfoEntity entity = getItem(position);
		int channelType = entity.getChannelType();
		String channelName = entity.getChannelName();
		holder.titleText.setText(channelName);
		// Types 1 and 2 have their own icons. Type 3 and any other value share the bank icon, so
		// every path sets an image and a recycled row never keeps the previous icon.
		switch (channelType) {
			case 1: {
				holder.iconView.setImageResource(R.drawable.evrelio_recharge_method_alipay);
				break;
			}
			case 2: {
				holder.iconView.setImageResource(R.drawable.evrelio_recharge_method_wechat);
				break;
			}
			case 3: {
				holder.iconView.setImageResource(R.drawable.evrelio_recharge_method_bank);
				break;
			}
			default: {
				holder.iconView.setImageResource(R.drawable.evrelio_recharge_method_bank);
				break;
			}
		}

		return convertView;
	}

	static class ChannelViewHolder {
		TextView titleText;
		ImageView iconView;
	}
}
