/*
 * Shows a web page inside a fragment: the arguments give the title and URL, onViewCreated wires
 * the views and loads the page with a device header, and pull-to-refresh or a local refresh
 * broadcast loads it again. Every link the page opens goes through handleUrl, which acts on a
 * "client" query parameter; other links are loaded in place, pushed as a new fragment, or passed
 * to a browser helper. After each page finishes, injected JavaScript reads hidden fields and calls
 * back into JsBridge. The bridge posts nav item names through navHandler so setupRightImage runs
 * on the handler's thread, and it stores share or gift data.
 */
package com.evrelio.android.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.renrelix.android.fw2.utils.PackageUtils;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.DebugLog;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.dialog.ShareDialogFragment;
import com.evrelio.android.app.helper.ParamsHelper;
import com.evrelio.android.app.helper.EvrelioHelper;
import com.evrelio.android.app.helper.UserInfoHelper;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.util.NetworkMonitor;
import com.evrelio.android.app.widget.RoundButton;

import java.util.HashMap;

/**
 * Serves as the target fragment of the NormalDialogFragment instances it shows, with request code
 * 0 for the gift dialog and 1 for the Wi-Fi dialog.
 */
public class WebFragment2 extends BaseFragment implements DialogFragmentListener {
    private WebView webView;
    private BaseEmptyView emptyView;
    private String url;
    private String title;
    private String shareTitle;
    private String shareDesc;
    private String shareImageUrl;
    private String giftUrl;
    private String emptyText = "";
    private TextView titleView;
    private RoundButton contactButton;
    private ImageView rightImageView;
    /**
     * Names the right-corner action the page declared: "helpItem", "shareItem" or "giftItem", or
     * empty before any callback. It picks the icon, the click behaviour and how later bridge
     * values are stored.
     */
    private String navItem = "";

    private PtrClassicFrameLayout refreshLayout;

    /**
     * Built as a field, so it binds to the looper of the thread that constructs the fragment;
     * bridge callbacks arrive on a WebView thread and are handed over here.
     */
    private Handler navHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 0 is the only message kind; obj carries the nav item name that was already
                // checked in onJSCallback.
                case 0:
                    String jsResult = (String) msg.obj;
                    navItem = jsResult;
                    setupRightImage();
                    break;
            }
        }
    };

    /**
     * The arguments are read back in readArguments; an empty title makes onPageFinished take the
     * document title instead.
     */
    public static WebFragment2 newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString("KEY_WEB_TITLE", title);
        args.putString("KEY_WEB_URL", url);
        WebFragment2 fragment = new WebFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because initViews and loadPage use title and url.
        readArguments();
        // The same action string is rebuilt in onReceive. Registration happens here and
        // unregistration in onDestroy, so the receiver survives view recreation.
        String action = EvrelioApplication.getInstance().getPackageName()
                .concat(".ACTION_WEB_REFRESH");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_web_common, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Runs after initViews because loadPage needs emptyView and webView.
        loadPage();
    }

    @Override
    public boolean onResponseSuccess(int requestId, String response, Object... extras) {

        Log.i(TAG, "onResponseSuccess: " + response);
        return super.onResponseSuccess(requestId, response, extras);
    }

    @Override
    public boolean onResponseError(int requestId, String response, VolleyError error, Object... extras) {
        return super.onResponseError(requestId, response, error, extras);
    }

    @Override
    public void onDialogFragmentOk(int flag) {

    }

    @Override
    public void onDialogFragmentCancle(int flag) {

    }

    //发起页面请求
    private void loadPage() {
        // The loading state lasts until onPageFinished or onReceivedError switches emptyView to
        // content or error.
        emptyView.showLoading();
        // The DeviceInfo header goes only on loads made through buildHeaders: this one and
        // in-place loads of the API host in shouldOverrideUrlLoading.
        webView.loadUrl(url, buildHeaders());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    @Override
    public void onPause() {
        // Pauses the WebView before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        pauseWebView();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroyWebView nulls webView. Clearing the handler drops pending nav messages so
        // setupRightImage cannot run against a destroyed view.
        destroyWebView();
        if (CommonUtils.isNotNull(navHandler)) {
            navHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CommonUtils.isNotNull(refreshReceiver)) {
            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public String setPagerTitle() {
        return title;
    }

    /**
     * Second step of the nav handshake. It sets the icon from navItem, attaches a click listener
     * that reads navItem at click time, then asks the page for the 'navgationItemUrl' field. That
     * value returns through onJSCallback with navItem already set, so it is stored as share data
     * or as giftUrl.
     */
    private void setupRightImage() {
        rightImageView = findView(R.id.evrelio_imv_pager_right);
        rightImageView.setVisibility(View.VISIBLE);
        // For "helpItem" the view is shown but its image is left as it is.
        if ("helpItem".equals(navItem)) {
        } else if ("shareItem".equals(navItem)) {
            rightImageView.setImageResource(R.drawable.ic_title_share);
        } else if ("giftItem".equals(navItem)) {
            rightImageView.setImageResource(R.drawable.ic_title_gift);
        }
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("helpItem".equals(navItem)) {
                } else if ("shareItem".equals(navItem)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_SHARE_TITLE", shareTitle);
                    bundle.putString("KEY_SHARE_DESC", shareDesc);
                    bundle.putString("KEY_SHARE_IMAGE_URL", shareImageUrl);
                    ShareDialogFragment shareDialogFragment = (ShareDialogFragment) Fragment.instantiate(mActivity, ShareDialogFragment.class.getName(), bundle);
                    shareDialogFragment.show(getFragmentManager(), ShareDialogFragment.class.getName());
                } else if ("giftItem".equals(navItem)) {
                    // The gift page opens only for a logged-in user; otherwise the login fragment
                    // is pushed.
                    if (UserInfoHelper.getInstance().isLogin()) {
                        start(WebFragment2.newInstance("", giftUrl));
                    } else {
                        start(LoginFragment.newInstance());
                    }
                }
            }
        });
        // The result arrives asynchronously in JsBridge.onJSCallback, not as the return of
        // loadUrl.
        webView.loadUrl("javascript:window.local_obj.onJSCallback(document.getElementById('navgationItemUrl').value);");
    }

    private void readArguments() {
        Bundle argument = getArguments();
        // Without arguments, title and url stay null; a null title is not replaced in
        // onPageFinished, which checks only for "".
        if (CommonUtils.isNotNull(argument)) {
            title = argument.getString("KEY_WEB_TITLE");
            url = argument.getString("KEY_WEB_URL");
        }
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_common_web_content);
        titleView = findView(R.id.title_tex);
        titleView.setText(title);
        webView = findView(R.id.evrelio_wv_common_webview);
        refreshLayout = findView(R.id.srl_refresh_web);

        // A pull calls loadPage, which resets emptyView to loading; onPageFinished ends the
        // refresh indicator.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPage();
            }
        });

        contactButton = findView(R.id.evrelio_txv_go_contact);
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // JavaScript must be enabled for the injected javascript: URLs and the local_obj bridge to
        // work.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        //启用H5存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setNeedInitialFocus(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, http content is never loaded into an https page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // These calls go through invokeMethod, so a setter missing on the running API level is
        // only printed, not thrown.
        invokeMethod(webSettings, "setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});
        invokeMethod(webSettings, "setAllowFileAccessFromFileURLs", new Class[]{boolean.class}, new Object[]{false});
        // Below JELLY_BEAN_MR2 the plugin setters are also called reflectively.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            invokeMethod(webSettings, "setPluginState", new Class[]{WebSettings.PluginState.class}, new Object[]{WebSettings.PluginState.ON});
            invokeMethod(webSettings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{true});
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new JsChromeClient());
        // Exposed as window.local_obj, the name both injected scripts call.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
    }

    /**
     * Builds a new map on each call, holding only the DeviceInfo header from ParamsHelper.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("DeviceInfo", ParamsHelper.getHttpHeader());
        return headers;
    }

    @Override
    public void retryRequest() {
        // Calls super first, then reloads through the same path as the first load.
        super.retryRequest();
        loadPage();
    }

    /**
     * Decodes the URL once, then parses it with unregistered parameters allowed, so any parameter
     * name can be read. The "client" value picks the action. For example,
     * "?client=copy&copyvalue=X" puts the sanitized copyvalue on the clipboard and shows a toast.
     */
    private boolean handleUrl(String url) {
        boolean handled = false;
        String decodedUrl = Uri.decode(url);
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(decodedUrl);
        String action = sanitizer.getValue("client");
        if (action != null) {
            // Any URL that has a client parameter counts as handled, even for actions with empty
            // branches, so shouldOverrideUrlLoading loads nothing further for it. "push" opens the
            // raw, undecoded url in a new fragment.
            handled = true;
            if ("changenickname".equals(action)) {
                Uri uri = Uri.parse(url);
                uri.getQueryParameter("NickName");
            } else if ("modifypassword".equals(action)) {
                //更改密码接口
            } else if ("bindphone".equals(action) || "modifyphone".equals(action)) {
                //手机绑定接口
            } else if ("push".equals(action)) {
                //在新页面中打开
                start(newInstance("", url));
            } else if ("copy".equals(action)) {
                //复制到剪贴板
                String value = sanitizer.getValue("copyvalue");
                // Uses the application context's clipboard service, so it does not depend on the
                // fragment being attached.
                ClipboardManager clipboardManager = (ClipboardManager) EvrelioApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", value));
                showShortToast(getString(R.string.evrelio_toast_copy_success));
            } else if ("login".equals(action)) {
                // Logging in again clears stored login and user info, broadcasts ACTION_GO_LOGIN
                // locally, and then pushes the login fragment.
                UserInfoHelper.getInstance().clearLoginInfo();
                UserInfoHelper.getInstance().clearUserInfo();
                String actionLogin = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_GO_LOGIN");
                Intent intent = new Intent(actionLogin);
                LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(intent);
                //跳转到登录页面
                start(LoginFragment.newInstance());
            } else if ("gift".equals(action)) {
                //领取礼包
                String bundleId = sanitizer.getValue("bundleId");
                String callback = sanitizer.getValue("callback");
                // bundleId is treated as a package name. If it is installed, the page callback
                // runs only when isFunctionName accepts it: "app.onGift" becomes
                // "javascript:app.onGift()", while "a();b" is rejected.
                boolean isInstalled = PackageUtils.isPackageInstalled(EvrelioApplication.getInstance(), bundleId);
                if (isInstalled) {
                    //如果游戏已经安装
                    if (isFunctionName(callback)) {
                        String loadurl = "javascript:" + callback + "()";
                        webView.loadUrl(loadurl);
                    }
                } else {
                    //否则提示该游戏尚未安装
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_DIALOG_FLAG", 0);
                    bundle.putString("KEY_DIALOG_TITLE", "");
                    bundle.putString("KEY_DIALOG_CONTENT", "未安装游戏无法领取礼包，请先安装游戏");
                    bundle.putString("KEY_DIALOG_BUTTON_CANCLE", "我知道了");
                    bundle.putString("KEY_DIALOG_BUTTON_OK", "");
                    NormalDialogFragment normalDialogFragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
                    // Request code 0 marks this dialog; the cancel button is the only one with
                    // text.
                    normalDialogFragment.setTargetFragment(this, 0);
                    normalDialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
                }
            } else if ("download".equals(action)) {
                //下载
                boolean isWifi = NetworkMonitor.getInstance(EvrelioApplication.getInstance()).isWifiConnected();
                // On a non-Wi-Fi connection, the preference (default true) decides whether the
                // Wi-Fi dialog is shown. The key is used exactly as spelled.
                if (!isWifi) {
                    boolean downloadOnlyWifi = PrefsHelper.getInstance().getBoolean("DOWNLOAD_NOLY_WIFI", true);
                    if (downloadOnlyWifi) showWifiDownloadDialog();
                }
            } else if ("uploadfile".equals(action)) {
                //上传文件

            } else if ("refresh".equals(action)) {
                //刷新页面
                webView.reload();
            } else if ("openurl".equals(action)) {
                // The url parameter is decoded again, on top of the whole-URL decode above.
                EvrelioHelper.downApkWithBrowse(Uri.decode(sanitizer.getValue("url")), mActivity);
            }
        }
        return handled;
    }

    /**
     * Accepts only dotted Java-style identifiers. The split limit of -1 keeps empty parts, so
     * "a.", ".a" and "a..b" fail; "window.cb1" passes; "cb()" fails at '('.
     */
    private static boolean isFunctionName(String name) {
        if (name == null || name.length() == 0) return false;
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) return false;
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) return false;
            }
        }
        return true;
    }

    /**
     * Uses request code 1 and an empty OK label, so the dialog offers only the acknowledge button.
     */
    private void showWifiDownloadDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_DIALOG_FLAG", 0);
        bundle.putString("KEY_DIALOG_TITLE", getString(R.string.dialog_title_wifi_download));
        bundle.putString("KEY_DIALOG_CONTENT", getString(R.string.dialog_content_wifi_download));
        bundle.putString("KEY_DIALOG_BUTTON_CANCLE", getString(R.string.dialog_button_iknow));
        bundle.putString("KEY_DIALOG_BUTTON_OK", "");
        NormalDialogFragment normalDialogFragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
        normalDialogFragment.setTargetFragment(this, 1);
        normalDialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
    }

    /**
     * getMethod finds public methods of the runtime class, including inherited ones. Any
     * exception, such as a missing method or a failed invocation, is printed. It returns null in
     * every case.
     */
    private static final Object invokeMethod(Object rec, String name, Class<?>[] paramTypes, Object[] args) {
        try {
            rec.getClass()
                    .getMethod(
                            name,
                            paramTypes).invoke(rec, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class PageWebViewClient extends WebViewClient {
        boolean loadFailed; // set by onReceivedError for the load that onPageFinished then ends

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            boolean handled = handleUrl(url);
            if (!handled) {
                if (url.startsWith("https://apihost.example/"))
                    view.loadUrl(url, buildHeaders());
                else if (url.startsWith(AppConfig.ApiEndpoints.baseUrl)) start(WebFragment2.newInstance(view.getTitle(), url));
                else EvrelioHelper.downApkWithBrowse(url, mActivity);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the pull-to-refresh indicator whether the load succeeded or failed.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            // A failure reported by onReceivedError for this load, or an error-page title, keeps
            // the error view instead of the content.
            view.requestFocus();
            //判断是否是错误页面
            if (loadFailed || isErrorPage(view)) {
                emptyView.showError();
            } else {
                emptyView.showContent();
            }
            // Reset so a failure on one load does not mark the next load as failed.
            loadFailed = false;
            // Fires only for an empty title, as given by the push and gift paths, and then shows
            // the document's own title in the header.
            if ("".equals(title)) {
                title = view.getTitle();
                TextView titleText = findView(R.id.title_tex);
                titleText.setText(title);
            }
            // First step of the nav handshake: the 'navgationItem' value goes to onJSCallback,
            // which posts it to navHandler.
            webView.loadUrl("javascript:window.local_obj.onJSCallback(document.getElementById('navgationItem').value);");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the WebView's error description in a long toast.
            Toast.makeText(getActivity(), "Your Internet Connection May not be active Or " + description, Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
            // onPageFinished still runs after an error; this flag stops it from switching back to
            // content.
            loadFailed = true;
            emptyView.showError();
        }
    }

    class JsChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Keeps the default alert handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void onJSCallback(String jsResult) {
            Log.i("隐藏域内容", "onJSCallback: " + jsResult);
            if (CommonUtils.isNotEmpty(jsResult)) {
                if ("helpItem".equals(jsResult) ||
                        "shareItem".equals(jsResult) ||
                        "giftItem".equals(jsResult)) {
                    Message message = new Message();
                    message.obj = jsResult;
                    message.what = 0;
                    navHandler.sendMessage(message);
                } else {
                    if ("helpItem".equals(navItem)) {

                    } else if ("shareItem".equals(navItem)) {
                        // Parsed as a URI; the share title, description and image come from its
                        // title, description and thumbUrl query parameters.
                        Uri data = Uri.parse(jsResult);
                        shareTitle = data.getQueryParameter("title");
                        shareDesc = data.getQueryParameter("description");
                        shareImageUrl = data.getQueryParameter("thumbUrl");
                    } else if ("giftItem".equals(navItem)) {
                        // The whole string becomes the URL opened when the gift icon is tapped.
                        giftUrl = jsResult;
                    }
                }
            }
        }
    }

    /**
     * 接收刷新网页的本地广播
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, even though the filter registered in onCreate matches only
            // this one.
            String action = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_WEB_REFRESH");
            if (action.equals(intent.getAction())) {
                loadPage();
            }
        }
    };

    /**
     * Returns false when mActivity is null. It returns true when the view is null or its title
     * equals one of the two listed error-page titles.
     */
    private boolean isErrorPage(WebView view) {
        boolean isErrorPage = false;
        if (!CommonUtils.isNull(mActivity)) {
            if (CommonUtils.isNull(view)) {
                isErrorPage = true;
            } else if ("找不到网页".equals(view.getTitle()) || "Webpage not available".equals(view.getTitle())) {
                isErrorPage = true;
            }
        }
        return isErrorPage;
    }

    /**
     * Calls onResume reflectively; any exception is only logged. It returns early once
     * destroyWebView has nulled the field.
     */
    private void resumeWebView() {
        if (CommonUtils.isNull(webView)) return;

        try {
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    private void pauseWebView() {
        if (CommonUtils.isNull(webView)) return;

        try {
            // Calls onPause the same way as resumeWebView, with the same null guard.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    private void destroyWebView() {
        if (CommonUtils.isNull(webView)) return;
        // Detaches the WebView from its parent before destroy. Nulling the field turns later pause
        // or resume calls into no-ops.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }

        webView.destroy();
        webView = null;
    }

    @Override
    public void setPagerBack() {
        // The listener is attached only if the layout has a back_btn view.
        RelativeLayout rltBack = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(rltBack)) {
            rltBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        // With no previous fragment the host is finished; otherwise this fragment is popped.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }
}
