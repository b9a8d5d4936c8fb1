/*
 * Lists game server openings in a RecyclerView, with a time header that groups neighbouring rows
 * sharing the same opening time. Each bind cuts the opening date to the five characters after its
 * last space and compares them with the previous row's. The header shows only on the first row or
 * when the two differ. Row taps reach the optional ServerItemClickListener through the holder with
 * the bound position. The lastDate field is shared across binds and is overwritten on every bind
 * except at position 0.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.ServerEntity;

import java.util.ArrayList;

public class ServerAdapter extends RecyclerView.Adapter {

    private Context context;
    public ArrayList<ServerEntity> servers;
    private LayoutInflater inflater;
    private ServerItemClickListener listener;
    /**
     * Holds the previous row's short time from the latest bind. At position 0 it is neither
     * updated nor consulted.
     */
    private String lastDate = "";

    public interface ServerItemClickListener {
        void onItemClick(int position);
    }

    public ServerAdapter(Context context, ArrayList<ServerEntity> servers) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.servers = servers;
    }

    public void setListener(ServerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return servers == null ? 0 : servers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_open_service_game, parent, false);
        ServerViewHolder viewHolder = new ServerViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServerViewHolder viewHolder = (ServerViewHolder) holder;
        final ServerEntity server = servers.get(position);
        // Stored so that a row click reports the index this view was last bound to.
        viewHolder.position = position;
        // 时间轴处理
        final String openingDate = server.getOpeningDate();
        // Keeps the part after the last space and then its first five characters, e.g. "A
        // 10:30:00" gives "10:30". Fewer than five characters after the space makes substring
        // throw.
        int indexSpace = openingDate.lastIndexOf(" ");
        String date = openingDate.substring(indexSpace + 1);
        String shortDate = date.substring(0, 5);
        if (position != 0) {
            ServerEntity temp = servers.get(position - 1);
            date = temp.getOpeningDate().substring(indexSpace + 1);
            lastDate = date.substring(0, 5);
        }
        // Each row is compared only with the row above it, so a header appears at the start of
        // each run of equal times. For example, times 10:30, 10:30, 11:00 show headers on rows 0
        // and 2. Visibility is set in both branches because recycled holders keep their last
        // state.
        if (position == 0 || !lastDate.equals(shortDate)) {
            viewHolder.timeTitleLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeTitleLayout.setVisibility(View.GONE);
        }
        viewHolder.timeText.setText(shortDate);
        // 开服游戏信息
        viewHolder.gameIcon.setImageURI(server.getGameIcon());
        viewHolder.gameTitle.setText(server.getGameName());
        viewHolder.serviceStyle.setText(server.getMono());
        // The discount label is hidden when CommonUtils.isEmpty reports the discount empty;
        // otherwise it is shown with the discount text.
        if (CommonUtils.isEmpty(server.getDiscount())) {
            viewHolder.discountLabel.setVisibility(View.GONE);
        } else {
            viewHolder.discountLabel.setVisibility(View.VISIBLE);
            viewHolder.discountLabel.setText(server.getDiscount());
        }
        viewHolder.serverName.setText(server.getServerName());
    }

    private class ServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        public View timeTitleLayout;
        public TextView timeText;
        public SimpleDraweeView gameIcon;
        public TextView gameTitle;
        public TextView serviceStyle;
        public TextView discountLabel;
        public TextView serverName;

        public ServerViewHolder(View convertView) {
            super(convertView);
            timeTitleLayout = convertView.findViewById(R.id.time_title_lay);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            gameIcon = (SimpleDraweeView) convertView.findViewById(R.id.game_img);
            gameTitle = (TextView) convertView.findViewById(R.id.game_title);
            serviceStyle = (TextView) convertView.findViewById(R.id.service_style);
            discountLabel = (TextView) convertView.findViewById(R.id.lable_discount);
            serverName = (TextView) convertView.findViewById(R.id.service_name);

            // The holder reads the adapter's listener field at click time, so setListener may be
            // called after rows are created.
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
