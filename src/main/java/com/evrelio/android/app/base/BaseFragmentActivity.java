/*
 * Base activity built on Fragmentation's SupportActivity that also serves as a network response
 * callback, with both handlers returning false. It attaches swipe-back in onCreate when a subclass
 * opts in.
 */
package com.evrelio.android.app.base;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.request.ResponseCallback;
import com.evrelio.android.app.downloadui.SwipeBackLayout;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 所有Activity的基类: Fragmentation的SupportActivity, 可作为网络请求的回调(默认不处理), 可开启滑动返回.
 */
public class BaseFragmentActivity extends SupportActivity implements ResponseCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 滑动返回: wraps the window content as DownloadActivity does by hand
        if (enableSwipeBack()) {
            SwipeBackLayout.attachToActivity(this);
        }
    }

    /**
     * 是否启用滑动返回, 默认不启用
     */
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    public boolean onResponseSuccess(int requestId, String requestName, Object... args) {
        return false;
    }

    @Override
    public boolean onResponseError(int requestId, String requestName, VolleyError error, Object... args) {
        return false;
    }
}
