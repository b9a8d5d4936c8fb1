/*
 * Renders MessageEntity rows for a list view, reusing each row's text views through a tagged
 * holder. Each row is colored as read or unread by looking up its message id in a comma-separated
 * id string stored in preferences under "MESSAGE_IDS". Rows come from BaseListAdapter's getItem.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.entity.MessageEntity;

public class MessageAdapter extends BaseListAdapter<MessageEntity> {
	private LayoutInflater inflater;

	public MessageAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		MessageViewHolder holder;
		// With no row to reuse, a new one is inflated and its views cached in a holder set as the
		// tag.
		if (CommonUtils.isNull(view)) {
			holder = new MessageViewHolder();
			view = inflater.inflate(R.layout.item_message, null);

			holder.title = (TextView) view.findViewById(R.id.txv_message_title);
			holder.subtitle = (TextView) view.findViewById(R.id.txv_message_subtitle);
			holder.time = (TextView) view.findViewById(R.id.txv_message_time);
			view.setTag(holder);
		} else {
			holder = (MessageViewHolder) view.getTag();
		}
		// Read on every bind, so ids added to preferences show on the next redraw.
		String messageIds = PrefsHelper.getInstance().getString("MESSAGE_IDS", "");
		MessageEntity message = getItem(position);
		// A trailing comma is added so the last id can match: stored ",3,7" becomes ",3,7,", so id
		// 7 matches ",7," while id 17 does not. No match gives the unread colors, with a blue
		// title.
		if (!(messageIds + ",").contains("," + message.getMessageID() + ",")) {
			holder.title.setTextColor(ContextCompat.getColor(EvrelioApplication.getInstance(),R.color.blue));
			holder.subtitle.setTextColor(ContextCompat.getColor(EvrelioApplication.getInstance(),R.color.gray_light_4));
		}else {
			holder.title.setTextColor(ContextCompat.getColor(EvrelioApplication.getInstance(),R.color.gray_light_4));
			holder.subtitle.setTextColor(ContextCompat.getColor(EvrelioApplication.getInstance(),R.color.gray_3));
		}

		holder.title.setText(message.getMessageTitle());
		holder.subtitle.setText(message.getSubTitle());
		holder.time.setText(message.getCreateDate());

		return view;
	}

	/**
	 * Caches the three text views of a row, kept as the row's tag.
	 */
	static class MessageViewHolder {
        TextView title;
        TextView subtitle;
        TextView time;
	}
}
