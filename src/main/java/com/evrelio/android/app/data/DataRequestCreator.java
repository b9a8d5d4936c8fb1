/*
 * Sends one BaseApi request through RequestManager and passes the result to a listener. Callers
 * chain setRequest, the optional setResponseListener and setExtras, then call commit. commit takes
 * the api's cached builder, sets the body again when the api returns request params, and sends by
 * GET or POST. Responses reach the listener only while isListenerReady holds; otherwise the
 * wrapper returns false.
 */
package com.evrelio.android.app.data;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.request.RequestManager;
import com.renrelix.android.fw2.request.ResponseCallback;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.base.BaseFragmentActivity;

/**
 * Business request interface
 */
public class DataRequestCreator {

    private BaseApi mBaseApi;

    private ResponseCallback mResponseListener;

    /**
     * Passed unchanged to sendGet or sendPost with the built request; null when setExtras was
     * never called.
     */
    private Object[] mExtras;

    /**
     * RequestManager.prepare runs on every setRequest call, before the api is stored.
     */
    public DataRequestCreator setRequest(BaseApi api) {
        RequestManager.prepare();
        this.mBaseApi = api;

        return this;
    }

    public DataRequestCreator setResponseListener(ResponseCallback listener) {
        this.mResponseListener = listener;

        return this;
    }

    public DataRequestCreator setExtras(Object... objs) {
        this.mExtras = objs;

        return this;
    }

    /**
     * Throws IllegalStateException when no api was set. Method GET and POST are sent; any other
     * value sends nothing.
     */
    public void commit() {
        if (CommonUtils.isNull(this.mBaseApi))
            throw new IllegalStateException("Request operate can not without params");

        com.renrelix.android.fw2.request.Request.Builder builder = this.mBaseApi.getRequestBuilder();

        // The body is rebuilt only when getRequestParams is non-null. In the subclasses that build
        // that map, computing it already ran getParamsMapString once, and VerNo is simply written
        // again.
        if (CommonUtils.isNotNull(this.mBaseApi.getRequestParams()))
            builder.setBody(this.mBaseApi.getParamsMapString());

        switch (this.mBaseApi.getRequestMethod()) {

            case com.android.volley.Request.Method.GET:
                // Both branches wrap the listener the same way, so the readiness check is made
                // when each response arrives, not when the request is sent.
                RequestManager.sendGet(builder.build(), new ResponseCallback() {

                    @Override
                    public boolean onResponseSuccess(int requestId, String response, Object... extras) {

                        // When the listener is not ready, it is never called and false is
                        // returned.
                        return isListenerReady() ? mResponseListener.onResponseSuccess(requestId, response, extras) : false;
                    }

                    @Override
                    public boolean onResponseError(int requestId, String message, VolleyError volleyError, Object... extras) {

                        return isListenerReady() ? mResponseListener.onResponseError(requestId, message, volleyError, extras) : false;
                    }
                }, this.mExtras);
                break;

            case com.android.volley.Request.Method.POST:
                RequestManager.sendPost(builder.build(), new ResponseCallback() {

                    @Override
                    public boolean onResponseSuccess(int requestId, String response, Object... extras) {

                        return isListenerReady() ? mResponseListener.onResponseSuccess(requestId, response, extras) : false;
                    }

                    @Override
                    public boolean onResponseError(int requestId, String message, VolleyError volleyError, Object... extras) {

                        return isListenerReady() ? mResponseListener.onResponseError(requestId, message, volleyError, extras) : false;
                    }
                }, this.mExtras);
                break;
        }
    }

    /**
     * A null listener is never ready. A BaseFragment listener also needs a non-null activity and
     * view, and a BaseFragmentActivity must not be finishing. Any other listener is ready. For
     * example, a fragment whose view was destroyed gets false here.
     */
    private boolean isListenerReady() {
        boolean ready;

        if (CommonUtils.isNull(mResponseListener))
            ready = false;
        else {
            if (mResponseListener instanceof BaseFragment) {
                if (CommonUtils.isNull(((BaseFragment) mResponseListener).getActivity()))
                    return false;
                if (CommonUtils.isNull(((BaseFragment) mResponseListener).getView()))
                    return false;
            }

            if (mResponseListener instanceof BaseFragmentActivity)
                ready = !((BaseFragmentActivity) mResponseListener).isFinishing();
            else
                ready = true;
        }

        return ready;
    }

}
