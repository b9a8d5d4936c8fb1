/*
 * RecyclerView adapter for search history. Each row shows one query string and a delete button.
 * The listener set on the adapter is copied into every holder at bind time. The holder reports row
 * taps as onItemClick and delete taps as onItemDelete, each with the holder's current adapter
 * position. The history list is held by reference, so the caller edits it and notifies the
 * adapter.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrelio.android.app.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> history;
    private OnHistoryItemListener listener;

    public SearchHistoryAdapter(Context context, List<String> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        return new SearchHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder) holder;

        // The listener is copied on every bind. A listener set after rows are already bound
        // reaches them only when they are bound again.
        viewHolder.setListener(listener);
        viewHolder.setTitle(history.get(position));
    }

    @Override
    public int getItemCount() {
        return history != null ? history.size() : 0;
    }

    public void setListener(OnHistoryItemListener listener) {
        this.listener = listener;
    }

    private class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnHistoryItemListener listener;

        private TextView titleView;
        private ImageButton deleteButton;

        public SearchHistoryViewHolder(View root) {
            super(root);

            titleView = (TextView) root.findViewById(R.id.item_search_history_title);
            deleteButton = (ImageButton) root.findViewById(R.id.item_search_history_delete);

            // Delete taps use their own listener. Taps on the rest of the row go to the holder's
            // onClick below.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive before any listener has been bound are ignored.
                    if (listener != null) {
                        // The position is read at tap time, so it reflects moves since binding. It
                        // can be RecyclerView.NO_POSITION when the row no longer maps to an item.
                        listener.onItemDelete(getAdapterPosition());
                    }
                }
            });
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setListener(OnHistoryItemListener listener) {
            this.listener = listener;
        }
    }

    public interface OnHistoryItemListener {
        abstract void onItemDelete(int position);
        abstract void onItemClick(int position);
    }

}
