/*
 * Fetches the download URL for a game, retrying while the server answers that the package is still
 * being prepared. requestDownloadUrl keeps a per-game DownloadRequestInfo in requestMap and sends
 * the request with the game id as its first extra. onResponseSuccess and onResponseError find that
 * record by the id, move its state to COMPLETED or RETRY, and report to the listener stored with
 * it. A "Packing" answer schedules another requestDownloadUrl call with a higher attempt count, so
 * one tap can cause up to MAX_REQUESTS requests. getState lets callers see whether a game's
 * request is pending, finished or failed.
 */
package com.evrelio.android.app.helper;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renrelix.android.fw2.request.ResponseCallback;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.GetGameDownUrl;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequest implements ResponseCallback {

    /**
     * Returned only by getState for a game never requested; no record ever stores it.
     */
    public static final int NOTFOUND = -1;

    public static final int PREPARING = 1;

    public static final int RETRY = 2;

    public static final int COMPLETED = 3;

    /**
     * Delay in milliseconds before a "Packing" answer is asked again.
     */
    private static final int RETRY_INTERVAL = 3000;

    /**
     * Attempt cap. Starting from 1, Packing answers trigger attempts 2, 3, 4 and 5, and a Packing
     * answer to attempt 5 sets RETRY, so there are at most five requests and four 3000 ms waits.
     */
    private static final int MAX_REQUESTS = 5;

    /**
     * One record per game id, reused across calls; records are never removed, so getState keeps
     * reporting the last outcome.
     */
    private Map<Long, DownloadRequestInfo> requestMap = new HashMap<Long, DownloadRequest.DownloadRequestInfo>();

    public int getState(long gameId) {
        DownloadRequestInfo requestInfo = requestMap.get(gameId);
        if (requestInfo == null) {
            return NOTFOUND;
        }
        return requestInfo.getState();
    }

    public void requestDownloadUrl(long gameId, OnDownloadRequestListener downloadRequestListener) {
        // A fresh request always counts as attempt 1.
        requestDownloadUrl(gameId, 1, downloadRequestListener);
    }

    public void requestDownloadUrl(long gameId, int requests, OnDownloadRequestListener downloadRequestListener) {
        // Reusing the record resets state and attempt count and replaces the listener, so a retry
        // or a new tap for the same game overwrites whatever was stored.
        DownloadRequestInfo requestInfo = requestMap.get(gameId);
        if (requestInfo == null) {
            requestInfo = new DownloadRequestInfo();
            requestMap.put(gameId, requestInfo);
        }
        requestInfo.setGameId(gameId);
        requestInfo.setState(PREPARING);
        requestInfo.setRequests(requests);
        requestInfo.setDownloadRequestListener(downloadRequestListener);

        DataRequestCreator creator = new DataRequestCreator();
        creator.setRequest(new GetGameDownUrl(gameId));
        creator.setResponseListener(this);
        // Both callbacks read objs[0] as the game id, so the id must stay the first extra.
        creator.setExtras(gameId, requests, downloadRequestListener);
        creator.commit();
    }

    @Override
    public boolean onResponseSuccess(int type, String result, Object... objs) {
        // Without extras the id stays 0, which normally finds no record, so nothing is reported.
        long gameId = 0;
        if (objs != null && objs.length > 0) {
            gameId = (Long) objs[0];
        }
        DownloadRequestInfo requestInfo = requestMap.get(gameId);
        if (requestInfo != null) {
            OnDownloadRequestListener downloadRequestListener = requestInfo.getDownloadRequestListener();
            String url = null;
            // Other response types skip parsing, so the listener hears the unchanged PREPARING
            // state with a null url.
            if (type == 28) {
                Type resultType = new TypeToken<BaseEntity<Map<String, String>>>() {
                }.getType();
                BaseEntity<Map<String, String>> baseEntity = JsonUtils.fromJson(result, resultType);
                String resultCode = baseEntity.getResultCode();
                // Any other result code is a failure: the state becomes RETRY and the url stays null.
                baseEntity.getResultMessage();
                if ("0".equalsIgnoreCase(resultCode)) {
                    // success
                    Map<String, String> data = baseEntity.getData();
                    url = data.get("DownUrl");
                    requestInfo.setState(COMPLETED);
                } else if ("Packing".equalsIgnoreCase(resultCode)) {
                    // retry
                    if (requestInfo.getRequests() < MAX_REQUESTS) {
                        // Values are copied into finals because the anonymous Runnable can only
                        // capture effectively final locals; the later call uses them even if the
                        // record changes meanwhile.
                        final long gameIdSnapshot = gameId;
                        final int requestsSnapshot = requestInfo.getRequests();
                        final OnDownloadRequestListener listenerSnapshot = requestInfo.getDownloadRequestListener();
                        // new Handler() binds to the looper of the thread running this callback,
                        // so the retry runs there after RETRY_INTERVAL.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                requestDownloadUrl(gameIdSnapshot, requestsSnapshot + 1, listenerSnapshot);
                            }
                        }, RETRY_INTERVAL);
                    } else {
                        requestInfo.setState(RETRY);
                    }
                } else {
                    requestInfo.setState(RETRY);
                }
            }
            // Reached on every success response, including a Packing answer that scheduled a
            // retry, where the state is still PREPARING; listeners must check the state before
            // treating the call as final.
            if (downloadRequestListener != null) {
                downloadRequestListener.onRequestCompleted(gameId, requestInfo.getRequests(), requestInfo.getState(), url);
            }
        }
        return false;
    }

    @Override
    public boolean onResponseError(int type, String responseString, VolleyError error, Object... objs) {
        // A failed request ends in RETRY, so the listener hears of it and a later tap asks again.
        long gameId = 0;
        if (objs != null && objs.length > 0) {
            gameId = (Long) objs[0];
        }
        DownloadRequestInfo requestInfo = requestMap.get(gameId);
        if (requestInfo != null) {
            requestInfo.setState(RETRY);
            if (requestInfo.getDownloadRequestListener() != null) {
                requestInfo.getDownloadRequestListener().onRequestCompleted(gameId, requestInfo.getRequests(), RETRY, null);
            }
        }
        return false;
    }

    /**
     * Mutable status of one game's request: the current attempt number, one of the state
     * constants, and the listener to notify.
     */
    private class DownloadRequestInfo {

        private long gameId;

        private int requests;

        private int state;

        private OnDownloadRequestListener downloadRequestListener;

        public long getGameId() {
            return gameId;
        }

        public void setGameId(long gameId) {
            this.gameId = gameId;
        }

        public int getRequests() {
            return requests;
        }

        public void setRequests(int requests) {
            this.requests = requests;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public OnDownloadRequestListener getDownloadRequestListener() {
            return downloadRequestListener;
        }

        public void setDownloadRequestListener(OnDownloadRequestListener downloadRequestListener) {
            this.downloadRequestListener = downloadRequestListener;
        }

    }

    public interface OnDownloadRequestListener {

        /**
         * Called once per server response, not only at the end; url is non-null only when state is
         * COMPLETED, and requests is the attempt that produced the answer.
         */
        public void onRequestCompleted(long gameId, int requests, int state, String url);

    }

}
