/*
 * send is the one path for every request. It encodes the body through PrefixCodec, appends it to
 * the url for GET, and builds a Volley request whose overrides supply headers, content type and
 * body. The Volley request decodes the reply through PrefixCodec.decode and is added to
 * RequestManager's shared queue. Both callbacks receive request.getMethod() as the request id,
 * plus the extras passed through untouched.
 */
package com.renrelix.android.fw2.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renrelix.android.fw2.codec.PrefixCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求分发：把 {@link Request} 转成 Volley 请求并放入队列；文件按 multipart/form-data 上传，
 * 表单字段名为文件表的键。
 */
public class RequestDispatcher {

    /**
     * The same boundary must appear in the Content-Type header and between body parts, so both
     * read this constant.
     */
    private static final String BOUNDARY = "----fw2FormBoundary7MA4YWxkTrZu0gW";

    /**
     * 上传文件（POST multipart），结果以 request.getMethod() 为请求号回调。
     */
    public static void dispatch(Request request, ResponseCallback callback) {
        send(com.android.volley.Request.Method.POST, request, callback);
    }

    static void send(int httpMethod, final Request request, final ResponseCallback callback, final Object... extras) {
        String url = request.getUrl();
        // The body is encoded once here. It is used as the query string for GET, or as the form
        // body for a POST without files.
        final String body = PrefixCodec.encode(request, request.getBody());
        if (httpMethod == com.android.volley.Request.Method.GET && body.length() > 0) {
            // A url that already has a query gets '&': "a?x=1" with body "k=v" becomes
            // "a?x=1&k=v".
            url = url + (url.contains("?") ? "&" : "?") + body;
        }
        // A non-empty file map switches to multipart; then the encoded body is not sent, and
        // params are written into parts unencoded.
        final boolean multipart = request.getFiles() != null && !request.getFiles().isEmpty();

        com.android.volley.Request<String> volleyRequest = new com.android.volley.Request<String>(httpMethod, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // Some Volley errors carry no message, so toString() is used instead.
                            String message = error.getMessage() != null ? error.getMessage() : error.toString();
                            callback.onResponseError(request.getMethod(), message, error, extras);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built on each call; null request headers add nothing.
                Map<String, String> headers = new HashMap<>();
                if (request.getHeaders() != null) {
                    headers.putAll(request.getHeaders());
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return multipart ? "multipart/form-data; boundary=" + BOUNDARY
                        : "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A failure reading a file or encoding text is rethrown as AuthFailureError,
                    // the only checked type getBody may throw. Volley then reports it through the
                    // error listener.
                    return multipart ? multipartBody(request) : body.getBytes("UTF-8");
                } catch (Exception e) {
                    throw new AuthFailureError(e.getMessage());
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text;
                try {
                    // The charset comes from the response's Content-Type, defaulting to UTF-8; if
                    // that charset cannot be used, the platform default decodes the bytes.
                    text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (Exception e) {
                    text = new String(response.data);
                }
                // The cache entry is null, matching setShouldCache(false).
                return Response.success(PrefixCodec.decode(request, text), null);
            }

            @Override
            protected void deliverResponse(String response) {
                if (callback != null) {
                    callback.onResponseSuccess(request.getMethod(), response, extras);
                }
            }
        };
        volleyRequest.setShouldCache(false);
        // Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout on each retry. With
        // the default multiplier of 1, a 5000 ms timeout becomes 10000 ms and then 20000 ms.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeoutMs(), request.getRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getQueue().add(volleyRequest);
    }

    private static byte[] multipartBody(Request request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (request.getParams() != null) {
            for (Map.Entry<String, String> e : request.getParams().entrySet()) {
                // Each field part is a boundary line, a disposition naming the field, a blank
                // line, the value and CRLF. All fields come before the files.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, File> e : request.getFiles().entrySet()) {
            File file = e.getValue();
            // The type is guessed from the file name's extension; an unknown extension falls back
            // to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // The file is copied in 8 KB chunks, and the whole body is built in memory before
            // sending.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by "--" closes the multipart body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
