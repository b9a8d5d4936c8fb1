/*
 * Adapts a public list of NoticeListEntity for a list view, showing each notice's type name as the
 * title and its notice title as the detail line. Rows are reused through a tagged holder, and item
 * ids are simply positions.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.NoticeListEntity;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater = null;
	public List<NoticeListEntity> notices;
	private boolean enabled = false;

	public NoticeAdapter(Context context, List<NoticeListEntity> notices) {
		this.context = context;
		this.notices = notices;
		this.enabled = enabled;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return notices == null ? 0 : notices.size();
	}
	
	/**
	 * Returns null for a null or empty list; otherwise defers to the list, which throws for an
	 * index out of range.
	 */
	public NoticeListEntity getNotice(int position) {
		return notices != null && notices.size() != 0 ? notices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items move.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		NoticeViewHolder holder;
		// With no row to reuse, a new one is inflated and its text views are cached in a holder
		// set as the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.mesg_list_item, null);
			holder = new NoticeViewHolder();
			holder.title = (TextView) view.findViewById(R.id.broadcast_title_tv);
			holder.detail = (TextView) view.findViewById(R.id.broadcast_detail_tv);
			view.setTag(holder);
		} else {
			holder = (NoticeViewHolder) view.getTag();
		}
		
		// getView runs only for positions below getCount, so the list is non-empty here.
		NoticeListEntity notice = getNotice(position);
		holder.title.setText(notice.getNoticeTypeName());
		holder.detail.setText(notice.getNoticeTitle());
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return view;
	}

	/**
	 * Caches the two text views of a row, kept as the row's tag.
	 */
	static class NoticeViewHolder {
        public TextView title;
        public TextView detail;
    }
}
