package com.renrelix.android.fw2.request;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * 请求管理：持有 Volley 请求队列，按 GET / POST 发送 {@link Request}。
 * Callbacks run on the main thread with {@code request.getMethod()} as the request id.
 */
public class RequestManager {

    /**
     * Null until prepare() runs; after that the one queue is reused for the life of the process.
     */
    private static RequestQueue sQueue;

    /**
     * 创建并启动请求队列（只创建一次）。
     */
    public static synchronized void prepare() {
        // Synchronized, so two threads calling this together still create and start only one
        // queue.
        if (sQueue == null) {
            // No disk cache: answers depend on the signed body, not only the url.
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
    }

    static synchronized RequestQueue getQueue() {
        // Callers may skip prepare(): the first getQueue() creates and starts the queue itself.
        prepare();
        return sQueue;
    }

    /**
     * GET：正文作为查询串附加到地址后。
     */
    public static void sendGet(Request request, ResponseCallback callback, Object... extras) {
        RequestDispatcher.send(com.android.volley.Request.Method.GET, request, callback, extras);
    }

    /**
     * POST：正文原样发送（表单格式），有文件时按 multipart 上传。
     */
    public static void sendPost(Request request, ResponseCallback callback, Object... extras) {
        RequestDispatcher.send(com.android.volley.Request.Method.POST, request, callback, extras);
    }
}
