/*
 * Shows a web page in a WebView. The title and URL come from newInstance, and every load sends an
 * extra DeviceInfo header. A BaseEmptyView switches between loading, error and content states, and
 * retryRequest reloads the page. PageWebViewClient sends every link back through the same
 * header-adding load. It also decides at the end of each load whether the page failed, and can
 * fill in an empty title from the page. The WebView is resumed and paused by reflection along with
 * the fragment, and pending handler messages are cleared when the view goes away.
 */
package com.evrelio.android.app.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.DebugLog;
import com.evrelio.android.app.R;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.helper.ParamsHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;

import java.lang.reflect.Method;
import java.util.HashMap;

public class WebFragment extends BaseFragment {
    private WebView webView;
    private BaseEmptyView emptyView;

    private String title;
    private String url;

    /**
     * Message 0 carries a URL string in obj; it shows the right-hand image button, and tapping it
     * opens that URL in a WebFragment2 with an empty title.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final String finalUrl = (String) msg.obj;
                    ImageView imageView = findView(R.id.evrelio_imv_pager_right);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start(WebFragment2.newInstance("", finalUrl));
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_web_common, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and settings must be in place before loadPage, because it uses both emptyView and
        // webView.
        initViews();
        loadPage();
    }

    private void loadPage() {
        // The loading state stays until PageWebViewClient reports finished or failed.
        emptyView.showLoading();
        webView.loadUrl(url, buildHeaders());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    @Override
    public void onPause() {
        // The WebView is paused before super.onPause, the reverse of the order in onResume.
        pauseWebView();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending messages so handleMessage cannot call findView once the view is
        // destroyed.
        if (CommonUtils.isNotNull(handler))
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void retryRequest() {
        super.retryRequest();
        // A retry repeats the first load, headers and loading state included.
        loadPage();
    }

    /**
     * A missing bundle or key leaves title or url null; only an empty-string title is later
     * replaced by the page title.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (CommonUtils.isNotNull(arguments)) {
            title = arguments.getString("KEY_WEB_TITLE");
            url = arguments.getString("KEY_WEB_URL");
        }
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_common_web_content);
        webView = findView(R.id.evrelio_wv_common_webview);

        configWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE every load goes to the network rather than being served from the
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);

        // These settings are called by reflection through invokeMethod, so a method that is
        // missing or fails only prints a stack trace and does not stop setup.
        invokeMethod(settings, "setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});

        invokeMethod(settings, "setAllowFileAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});

        // The plugin methods are tried only on API levels below JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            invokeMethod(settings, "setPluginState", new Class[]{WebSettings.PluginState.class}, new Object[]{WebSettings.PluginState.ON});
            invokeMethod(settings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new JsChromeClient());
    }

    /**
     * A new map is built for each load, carrying just the DeviceInfo header.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("DeviceInfo", ParamsHelper.getHttpHeader());
        return headers;
    }

    /**
     * Looks up a public method by name and parameter types and calls it, swallowing any exception;
     * the return value is always null.
     */
    private static final Object invokeMethod(Object object, String methodName, Class<?>[] paramTypes, Object[] params) {
        try {
            Method method = object.getClass().getMethod(methodName, paramTypes);
            method.invoke(object, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class PageWebViewClient extends WebViewClient {
        boolean loadFailed; // set by onReceivedError for the load that onPageFinished then ends

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Every navigation is reloaded in this same view with the DeviceInfo header, and
            // returning true stops the WebView from also loading it without the header.
            view.loadUrl(url, buildHeaders());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.requestFocus();

            // An error reported during the load, or a title that marks an error page, shows the
            // error state; otherwise the content is shown.
            if (loadFailed || isErrorPage(view))
                emptyView.showError();
            else
                emptyView.showContent();
            // Reset so that the next load starts out as not failed.
            loadFailed = false;

            // Only an empty-string title is replaced; once filled from the page it is no longer
            // empty, so later pages keep it unless the page title itself was empty.
            if ("".equals(title)) {
                title = view.getTitle();
                TextView titleTextView = findView(R.id.evrelio_txv_pager_title);
                titleTextView.setText(title);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailed = true;
            // The error state is shown at once, and onPageFinished shows it again because
            // loadFailed is now set.
            emptyView.showError();
        }
    }

    class JsChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Adds nothing of its own; alerts get the default WebChromeClient handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * With no activity the result is false; a null WebView counts as an error, and otherwise the
     * page is an error only when its title equals one of the two fixed strings.
     */
    private boolean isErrorPage(WebView webView) {
        boolean isError = false;
        do {
            if (CommonUtils.isNull(mActivity))
                break;
            if (CommonUtils.isNull(webView)) {
                isError = true;
                break;
            }
            if ("找不到网页".equals(webView.getTitle()) || "Webpage not available".equals(webView.getTitle()))
                isError = true;
        } while (false);
        return isError;
    }

    /**
     * Writes the title and URL under the keys readArguments reads back; pass an empty title to
     * have it taken from the loaded page.
     */
    public static WebFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WEB_TITLE", title);
        bundle.putString("KEY_WEB_URL", url);
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    /* 恢复Webview */
    private void resumeWebView() {
        do {
            if (CommonUtils.isNull(webView))
                break;
            try {
                // Calls the WebView's public onResume by name; a failure is only logged through
                // DebugLog.
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        } while (false);
    }

    /* 暂停Webview */
    private void pauseWebView() {

        do {
            if (CommonUtils.isNull(webView))
                break;
            try {
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        } while (false);
    }

    @Override
    public String setPagerTitle() {
        // Returns the title from the arguments, or the page title once onPageFinished has filled
        // in an empty one.
        return title;
    }
}
