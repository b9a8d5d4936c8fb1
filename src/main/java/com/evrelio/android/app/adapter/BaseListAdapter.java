/*
 * Base adapter that keeps its rows in one private LinkedList; each mutating method here ends with
 * notifyDataSetChanged.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * ListView/GridView 适配器基类：数据行保存在一个 LinkedList 中，子类只需实现 getView。
 * 修改数据的方法都会刷新列表。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    private final LinkedList<T> dataList = new LinkedList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        // LinkedList.get walks from the nearer end, so cost grows with distance into the list; an
        // out-of-range position throws IndexOutOfBoundsException.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are prepended or cleared.
        return position;
    }

    /**
     * The adapter's own list, not a copy: changes made through it show after notifyDataSetChanged().
     */
    public LinkedList<T> getDataList() {
        return dataList;
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 追加到列表末尾
     */
    public void addData(List<T> data) {
        // A null list throws before the refresh; an empty one still triggers a refresh.
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 插入到列表开头，保持 data 原有顺序
     */
    public void prependItems(List<T> data) {
        dataList.addAll(0, data);
        notifyDataSetChanged();
    }
}
