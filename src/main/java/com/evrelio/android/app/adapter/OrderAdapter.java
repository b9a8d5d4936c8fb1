/*
 * Binds order records to RecyclerView rows that show the title, order number, status, amount and
 * one line per payment method. Each row decides whether to show the month header and the top line
 * by comparing its date with the previous record's, so grouping relies on the list being sorted.
 * The caller keeps the public orders list and must notify the adapter after changing it. The
 * today/yesterday label is recomputed from the device clock on every bind, and clicks report the
 * bound position through OnItemClickListener.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.OrderEntity;
import com.evrelio.android.app.entity.OrderPayEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 消费记录列表：每个订单一行，按月分组（月份变化时显示月份标题，年份变化时显示分隔线），
 * 与充值记录的 PayRecordAdapter 同一设计，另外列出订单的各支付方式及金额。
 * 时间格式为 "yyyy-MM-dd HH:mm..."，列表需已按时间排序。
 */
public class OrderAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Shared with the caller, not copied; a null list shows no rows.
     */
    public ArrayList<OrderEntity> orders;
    private Context context;
    private OnItemClickListener listener;

    public OrderAdapter(Context context, ArrayList<OrderEntity> orders) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.orders = orders;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;
        OrderEntity order = orders.get(position);
        // Saved for the click handler and rewritten on each bind, since holders are recycled
        // between rows.
        holder.position = position;
        String transTime = order.getTransTime();
        // Everything before the last space is the date, split into year, month and day; a
        // transTime without a space makes lastIndexOf return -1, and substring then throws.
        String date = transTime.substring(0, transTime.lastIndexOf(" "));
        String[] ymd = date.split("-");
        String year = ymd[0];
        String month = ymd[1];

        //与上一条记录比较年份、月份
        if (position == 0) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.topLine.setVisibility(View.GONE);
        } else {
            String previousTime = orders.get(position - 1).getTransTime();
            String[] previous = previousTime.substring(0, previousTime.lastIndexOf(" ")).split("-");
            // A year change forces a new group even if the month text repeats, e.g. month 05 in
            // two different years; the line and the header both follow newMonth.
            boolean newYear = !previous[0].equals(year);
            boolean newMonth = newYear || !previous[1].equals(month);
            holder.topLine.setVisibility(newMonth ? View.VISIBLE : View.GONE);
            holder.timeLayout.setVisibility(newMonth ? View.VISIBLE : View.GONE);
        }

        //今年的月份不显示年份
        String currentYear = new SimpleDateFormat("yyyy").format(new Date());
        if (currentYear.equals(year)) {
            holder.topTime.setText(month + "月");
        } else {
            holder.topTime.setText(year + "年" + month + "月");
        }
        holder.title.setText(order.getTitle());
        holder.oddNumber.setText(order.getOrderNo());
        holder.message.setText(order.getTransStatus());
        holder.money.setText(order.getTransAmount() + "元");

        //支付方式明细，每种一行
        StringBuilder payText = new StringBuilder();
        // A null or empty payment list leaves payText empty, which hides the view below.
        ArrayList<OrderPayEntity> payList = order.getOrderPayList();
        if (payList != null) {
            for (OrderPayEntity pay : payList) {
                // The newline goes before every entry but the first, so there is no trailing line
                // break.
                if (payText.length() > 0) {
                    payText.append("\n");
                }
                payText.append(pay.getTitle()).append("：").append(pay.getTransAmount()).append("元");
            }
        }
        holder.payList.setText(payText);
        holder.payList.setVisibility(payText.length() > 0 ? View.VISIBLE : View.GONE);

        //今天、昨天的记录显示为 "今天 HH:mm"、"昨天 HH:mm"
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String today = dayFormat.format(calendar.getTime());
        // Calendar rolls the month and year over, so on the first day of a month, yesterday is the
        // last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = dayFormat.format(calendar.getTime());
        // Keeps the leading space before the time; rows older than yesterday, or dated in the
        // future, show the raw transTime.
        String clock = transTime.substring(transTime.lastIndexOf(" "));
        if (today.equals(date)) {
            holder.timeText.setText("今天" + clock);
        } else if (yesterday.equals(date)) {
            holder.timeText.setText("昨天" + clock);
        } else {
            holder.timeText.setText(transTime);
        }
    }

    /**
     * Non-static so onClick can read the adapter's listener field.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public View topLine;
        public View timeLayout;
        public TextView topTime;
        public TextView timeText;
        public TextView title;
        public TextView oddNumber;
        public TextView message;
        public TextView money;
        public TextView payList;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.topLine = itemView.findViewById(R.id.top_line);
            this.timeLayout = itemView.findViewById(R.id.lay_time);
            this.topTime = (TextView) itemView.findViewById(R.id.tv_top_time);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.oddNumber = (TextView) itemView.findViewById(R.id.tv_odd_num);
            this.message = (TextView) itemView.findViewById(R.id.tv_mesg);
            this.money = (TextView) itemView.findViewById(R.id.tv_money);
            this.payList = (TextView) itemView.findViewById(R.id.tv_order_pay_list);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at click time, so a listener set after rows exist still receives clicks.
            if (listener != null) {
                listener.onItemClick(this.position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
