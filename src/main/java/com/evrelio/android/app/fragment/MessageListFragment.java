/*
 * Shows a paged message list with pull-to-refresh, load-more and read marks kept on the device.
 * loadMessages requests the current page. The reply handler clears the adapter on page 1, appends
 * on later pages and turns load-more on or off from isNext. The shared page counter is reset to 1
 * by refresh, raised by load-more and lowered again when a load-more fails. Read state is one
 * comma-joined string of message IDs under MESSAGE_IDS in preferences, extended on item click or
 * by 全部标记为已读, after which the adapter is told to redraw.
 */
package com.evrelio.android.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.renrelix.android.fw2.utils.ToastUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.adapter.MessageAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.MessageList;
import com.evrelio.android.app.entity.MessageDataEntity;
import com.evrelio.android.app.entity.MessageEntity;
import com.evrelio.android.app.loadretry.BasicEmptyView;
import com.evrelio.android.app.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 消息列表
 */

public class MessageListFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private LoadMoreListView listView;
    private BasicEmptyView emptyView;
    private MessageAdapter messageAdapter;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * One-based page to request; the handlers test page == 1 to choose first-page behavior (clear,
     * error view, empty view) over load-more behavior (append, toasts).
     */
    private int page = 1;

    public static MessageListFragment newInstance() {
        Bundle args = new Bundle();
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saveInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // The first load passes isRefresh false so the loading placeholder is shown.
        loadMessages(false);
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String result, Object... params) {
        Log.i(TAG, "onResponseSuccess: " + result);
        handleMessageResponse(result);
        return super.onResponseSuccess(requestCode, result, params);
    }

    @Override
    public boolean onResponseError(int requestCode, String result, VolleyError error, Object... params) {
        handleMessageError(result);
        return super.onResponseError(requestCode, result, error, params);
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; handleMessageError lowers it again if the request fails.
        page++;
        loadMessages(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageEntity message = messageAdapter.getItem(position);
        if (CommonUtils.isNotNull(message)) {
            String targetUrl = message.getTargetUrl();
            long messageID = message.getMessageID();
            String oldIDs = PrefsHelper.getInstance().getString("MESSAGE_IDS", "");
            // Appending "," to the stored string and looking for ",id," keeps one ID from matching
            // inside another: in ",12,3" ID 3 is found as ",3," but ID 1 is not, since ",1," is
            // absent. Every append adds a leading comma, so "" becomes ",7".
            if (!(oldIDs + ",").contains("," + messageID + ",")) {
                String newIDs = oldIDs + "," + messageID;
                PrefsHelper.getInstance().putString("MESSAGE_IDS", newIDs);
                messageAdapter.notifyDataSetChanged();
            }
            // Opens the message's target URL with an empty title whether or not it was already
            // read.
            start(WebFragment2.newInstance("", targetUrl));
        }
    }

    @Override
    public String setPagerTitle() {
        return getString(R.string.title_message);
    }

    private void initTopRightButton() {
        TextView tvTopRight = findView(R.id.evrelio_txv_pager_right);
        tvTopRight.setVisibility(View.VISIBLE);
        tvTopRight.setText("全部标记为已读");
        tvTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAllRead();
            }
        });
    }

    private void markAllRead() {
        //全部标记为已读
        LinkedList<MessageEntity> messages = messageAdapter.getDataList();
        if (CommonUtils.isNotEmpty(messages)) {
            for (MessageEntity message : messages) {
                long messageID = message.getMessageID();
                // Preferences are read again for each message, so IDs added earlier in the same
                // loop are seen and not added twice; the adapter is notified once after the loop,
                // and an empty list changes nothing.
                String oldIDs = PrefsHelper.getInstance().getString("MESSAGE_IDS", "");
                if (!(oldIDs + ",").contains("," + messageID + ",")) {
                    String newIDs = oldIDs + "," + messageID;
                    PrefsHelper.getInstance().putString("MESSAGE_IDS", newIDs);
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void handleMessageResponse(String result) {
        BaseEntity<MessageDataEntity> baseEntity = JsonUtils.fromJson(result,
                new TypeToken<BaseEntity<MessageDataEntity>>() {
                }.getType());
        // A reply that fails to parse stops any pull refresh and shows the error view on whatever
        // page.
        if (CommonUtils.isNull(baseEntity)) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            emptyView.showError();
            return;
        }
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if ("0".equals(resultCode)) {
            MessageDataEntity data = baseEntity.getData();
            if (CommonUtils.isNotEmpty(data)) {
                //第一页则取消刷新状态，并清空已有数据
                if (page == 1) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                    messageAdapter.clearData();
                }

                //随后每一页仅做追加
                ArrayList<MessageEntity> messages = data.getData();
                messageAdapter.addData(messages);
                messageAdapter.notifyDataSetChanged();

                //显示具体布局
                emptyView.showContent();

                //是否有下一页，显示或隐藏 加载更多
                boolean isNext = data.isIsNext();
                // Load-more stays on while the server reports a next page; when it ends on a later
                // page the user gets an all-loaded toast, while a single-page list ends quietly.
                if (isNext) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                    if (page != 1) {
                        showShortToast("已经全部加载完毕", resultCode);
                    }
                }
            } else {
                //消息事Empty
                if (page == 1) {
                    // An empty first page swaps the refresh layout for the empty-message view; an
                    // empty later page only turns load-more off.
                    findView(R.id.rel_empty_message).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        } else if ("ReLogin".equals(resultCode)) {
            // ReLogin shows the server message, then sends the user to log in.
            showShortToast(resultMessage, resultCode);
            goLogin();
        } else {
            //首页显示错误状态
            if (page == 1) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                emptyView.showError();
            } else {
                ToastUtils.showLong(getString(R.string.toast_success_but_empty));
            }
        }
    }

    private void handleMessageError(String result) {
        //隐藏或还原
        if (page == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            emptyView.showError();
        } else {
            // Undoes the increment from onLoadMore so the next load-more asks for the same page
            // again: page 3 fails, page returns to 2, and the next load-more requests 3.
            page--;
            ToastUtils.showLong(getString(R.string.toast_load_more_error));
            if (CommonUtils.isNotNull(refreshLayout) && refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
    }

    private void initViews() {
        initTopRightButton();

        //首页primary content
        refreshLayout = findView(R.id.refresh_message_list);
        emptyView = findView(R.id.bev_message_content);
        listView = findView(R.id.lv_message_list);

        // The adapter is built with the application context rather than the activity.
        messageAdapter = new MessageAdapter(EvrelioApplication.getInstance());
        listView.setAdapter(messageAdapter);
        listView.setLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts at page 1 and passes isRefresh true, so the pull indicator
                // stands in for the loading placeholder.
                page = 1;
                loadMessages(true);
            }
        });
    }

    private void loadMessages(boolean isRefresh) {
        // The loading placeholder covers the list only for a first page that did not come from a
        // pull refresh.
        if (page == 1 && !isRefresh) {
            emptyView.showLoading();
        }

        new DataRequestCreator()
                .setRequest(new MessageList(page))
                .setResponseListener(this)
                .commit();
    }
}
