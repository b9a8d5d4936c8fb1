/*
 * Lists payment records in a RecyclerView, grouped under year and month headers. Each bind splits
 * the record's transTime, compares its year and month with the previous record's, and shows or
 * hides the header block and the divider line from that. The time label becomes today or yesterday
 * plus the clock part when the date matches. The previous row's year and month live in adapter
 * fields that each bind overwrites. Row taps report the position stored at bind time to the
 * listener.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.PayEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PayRecordAdapter extends RecyclerView.Adapter{
	private LayoutInflater inflater;
	public ArrayList<PayEntity> records;
	private Context context;
	private OnItemClickListener listener;
	/**
	 * Overwritten by each bind with position above 0 and read only within that bind; the empty
	 * start values are never compared because row 0 takes its own branch.
	 */
	private String previousYear = "";
	private String previousMonth = "";

	public void  setListener(OnItemClickListener listener){
		this.listener=listener;
	}

	public PayRecordAdapter(Context context, ArrayList<PayEntity> records){
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.records = records;
	}

	@Override
	public int getItemCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_lebi_recharge, parent,false);
		return new RecordViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		RecordViewHolder holder = (RecordViewHolder) viewHolder;
		PayEntity recordItem = records.get(position);
		// Stored for the click handler, which reports it to the listener.
		holder.position = position;
		String transTime = recordItem.getTransTime();
		// The text before the last space is split on '-' into year, month and day; a value with no
		// space gives lastIndexOf -1 and substring throws.
		String[] date = transTime.substring(0,transTime.lastIndexOf(" ")).split("-");
		String year = date [0];
		String month = date [1];
		String day = date [2];
		// Year and month of the record above, used to decide whether this row starts a new group.
		if (position > 0){
			String previousTime = records.get(position -1).getTransTime();
			String[]  previousDate = previousTime.substring(0,transTime.lastIndexOf(" ")).split("-");
			previousYear = previousDate[0];
			previousMonth = previousDate[1];
		}
		//年份与上一个年份不相同时显示隐藏和时间统计线
		if (position == 0){
			// The first row always shows its header and never the divider.
			holder.timeLayout.setVisibility(View.VISIBLE);
			holder.topLine.setVisibility(View.GONE);
		}else {
			// A new year shows both header and divider; the same year and month hides both; the
			// same year with a new month shows both.
			if (!previousYear.equals(year)){
				holder.topLine.setVisibility(View.VISIBLE);
				holder.timeLayout.setVisibility(View.VISIBLE);
			}else {
				holder.topLine.setVisibility(View.GONE);
				if (month.equals(previousMonth)){
					holder.timeLayout.setVisibility(View.GONE);
				}else {
					holder.timeLayout.setVisibility(View.VISIBLE);
					holder.topLine.setVisibility(View.VISIBLE);
				}
			}

		}


		//时间显示样式处理
		SimpleDateFormat yearFormat=new SimpleDateFormat("yyyy");
		// The header drops the year when it equals the device's current year.
		String currentYear = yearFormat.format(new Date());
		if (currentYear.equals(year)){
			holder.topTime.setText(month + "月");
		}else {
			holder.topTime.setText(year +"年"+month+"月");
		}
		holder.oddNumber.setText(recordItem.getTradeNo());
		holder.message.setText(recordItem.getTransStatus());
		holder.money.setText(recordItem.getTransAmount()+"元");
		holder.title.setText(recordItem.getTitle());

		SimpleDateFormat   simpleDate =  new  SimpleDateFormat("yyyy-MM-dd");
		String today =  simpleDate.format(new Date());
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = simpleDate.format(calendar.getTime());
		// The suffix starts at the last space, so the label keeps a space before the clock part.
		if (today.equals(transTime.substring(0,transTime.lastIndexOf(" ")))){
			holder.timeText.setText("今天"+ transTime.substring(transTime.lastIndexOf(" "),transTime.length()));
		}else if (!yesterday.equals(today)){
			// The date is rebuilt from the split parts, so it matches the yyyy-MM-dd text only
			// when the stored month and day are zero-padded; otherwise the full transTime is
			// shown.
			if (yesterday.equals(year + "-" + month + "-" + day)){
				holder.timeText.setText("昨天"+ transTime.substring(transTime.lastIndexOf(" "),transTime.length()));
			}else {
				holder.timeText.setText(recordItem.getTransTime());
			}
		}
	}


	/**
	 * Holds a record row's views and reports its bound position on tap.
	 */
	private class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public int position;
		public View topLine;
		public View timeLayout;
		public TextView timeText;
		public TextView topTime;
		public TextView oddNumber;
		public TextView message;
		public TextView money;
		public TextView title;
		public RecordViewHolder(View itemView) {
			super(itemView);
			this.topLine = itemView.findViewById(R.id.top_line);
			this.timeLayout = itemView.findViewById(R.id.lay_time);
			this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
			this.topTime = (TextView) itemView.findViewById(R.id.tv_top_time);
			this.oddNumber = (TextView) itemView.findViewById(R.id.tv_odd_num);
			this.message = (TextView) itemView.findViewById(R.id.tv_mesg);
			this.money = (TextView) itemView.findViewById(R.id.tv_money);
			this.title = (TextView) itemView.findViewById(R.id.tv_title);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Without a listener, taps are ignored.
			if (listener!=null){
				listener.onItemClick(this.position);
			}
		}
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
	}
}
