/*
 * Lists the opening servers of the game passed in the arguments, one row per server with its name
 * and opening date. onCreate reads the game from the arguments. onViewCreated builds an inline
 * adapter over the game's server list, with an empty view for when there are no servers.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.entity.GameDetailEntity;
import com.evrelio.android.app.entity.GameServerEntity;

import java.util.List;

/**
 * Open-server tab of a game's detail page: the game's servers with their opening dates.
 */
public class OpenServiceFragment2 extends BaseFragment {

    /**
     * Comes from the "KEY_GAME_DETAIL" argument.
     */
    private GameDetailEntity gameDetail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (CommonUtils.isNotNull(args)) {
            gameDetail = (GameDetailEntity) args.getSerializable("KEY_GAME_DETAIL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_server, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.server_list);
        listView.setEmptyView(view.findViewById(R.id.empty_title));
        // Taken once when the view is built, and the adapter reads this same list for every row.
        final List<GameServerEntity> servers = gameDetail.getOpenServerList();
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list counts as zero rows, which lets the ListView show the empty view
                // instead of failing.
                return servers == null ? 0 : servers.size();
            }

            @Override
            public Object getItem(int position) {
                // No null check is needed here because the ListView only asks for positions below
                // getCount, which is 0 for a null list.
                return servers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one and inflates item_game_server
                // otherwise. The texts are rewritten every time because a reused row still holds
                // the previous server's values.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_server, parent, false);
                }
                GameServerEntity server = servers.get(position);
                ((TextView) convertView.findViewById(R.id.service_name)).setText(server.getServerName());
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(server.getOpeningDate());
                return convertView;
            }
        });
    }
}
