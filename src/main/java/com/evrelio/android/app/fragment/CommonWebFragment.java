/*
 * Hosts one web page in a WebView, loads it with a device-info header and maps links and
 * page-supplied values onto native actions. Loads start from onViewCreated, pull-to-refresh,
 * retryRequest and a local refresh broadcast, and all of them go through loadPage. Each finished
 * page is asked through injected JavaScript for a hidden navigation value, which comes back on the
 * JsBridge and is handed to jsHandler. jsHandler then sets up the title-bar icon and asks the page
 * for a second value, which becomes the share parameters or the gift URL. Link clicks never
 * navigate directly: shouldOverrideUrlLoading sends them to handleUrlScheme or to one of three
 * prefix routes.
 */
package com.evrelio.android.app.fragment;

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
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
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

import java.lang.reflect.Method;
import java.util.HashMap;

public class CommonWebFragment extends BaseFragment implements View.OnClickListener, DialogFragmentListener {

    private WebView webView;
    private PtrClassicFrameLayout refreshLayout;
    private TextView titleView;
    private RoundButton contactButton;
    private BaseEmptyView emptyView;
    private ImageView rightImageView;
    private String title;
    private String url;
    private String placeholder = "";
    private String navItem = "";
    private String shareTitle;
    private String shareDesc;
    private String shareImageUrl;
    private String giftUrl;
    private View noNetView;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the fragment; it moves bridge callbacks off the JavaScript thread before
     * initTitleAction touches views. Message 0 carries one of the three item names as a String.
     */
    private Handler jsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String itemValue = (String) msg.obj;
                    navItem = itemValue;
                    initTitleAction();
                    break;
            }
        }
    };

    /**
     * @param title 网页标题
     * @param url   the page url
     * @return CommonWebFragment
     */
    public static CommonWebFragment newInstance(String title, String url) {
        // The two keys written here are the ones readArguments reads back in onCreate, so they
        // must stay in step.
        Bundle args = new Bundle();
        args.putString("KEY_WEB_TITLE", title);
        args.putString("KEY_WEB_URL", url);
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // The action is the package name plus a fixed suffix; refreshReceiver rebuilds the same
        // string to filter, so both must match.
        String actionRefresh = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_WEB_REFRESH");
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction(actionRefresh);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, not only as long as its view.
        LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).registerReceiver(refreshReceiver, refreshFilter);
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
        // initViews must run first, because loadPage uses emptyView, noNetView and webView, which
        // are looked up there.
        loadPage();
    }

    @Override
    public boolean onResponseSuccess(int action, String response, Object... obj) {
        // Only logs the response; the handling itself is left to the base class.
        Log.i(TAG, "onResponseSuccess: " + response);
        return super.onResponseSuccess(action, response, obj);
    }

    @Override
    public boolean onResponseError(int action, String message, VolleyError error, Object... obj) {
        return super.onResponseError(action, message, error, obj);
    }

    @Override
    public void onDialogFragmentOk(int fragmentFlag) {

    }

    @Override
    public void onDialogFragmentCancle(int fragmentFlag) {

    }

    /**
     * The offline check comes first: with no network, nothing is loaded and the no-network view is
     * raised above the other views instead.
     */
    private void loadPage() {
        if (isNetworkAvailable(getActivity())) {
            emptyView.showLoading();
            // Passes the DeviceInfo header from buildHeaders, so the first request for the page
            // carries it.
            webView.loadUrl(url, buildHeaders());
            noNetView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.VISIBLE);
            noNetView.bringToFront();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the base class runs its own onPause.
        pauseWebView();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base class; the WebView is detached and destroyed and the field is set to
        // null, so later pause or resume calls skip it.
        destroyWebView();
        if (CommonUtils.isNotNull(jsHandler)) {
            // Drops any pending message 0, so initTitleAction does not run against a view that has
            // been torn down.
            jsHandler.removeCallbacksAndMessages(null);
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
        // Returns the current title, which onPageFinished may have replaced with the page's own
        // title.
        return title;
    }

    /**
     * Called on jsHandler's thread once navItem holds one of the three item names; it can run
     * again for each page that reports one.
     */
    private void initTitleAction() {
        // Looked up again on each call, and made visible even for helpItem, where the image
        // resource is left as it is.
        rightImageView = findView(R.id.evrelio_imv_pager_right);
        rightImageView.setVisibility(View.VISIBLE);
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
                    // The share fields may still be null if the page has not yet answered the
                    // second query sent at the end of this method.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_SHARE_TITLE", shareTitle);
                    bundle.putString("KEY_SHARE_DESC", shareDesc);
                    bundle.putString("KEY_SHARE_IMAGE_URL", shareImageUrl);
                    ShareDialogFragment dialogFragment = (ShareDialogFragment) Fragment.instantiate(mActivity, ShareDialogFragment.class.getName(), bundle);
                    dialogFragment.show(getFragmentManager(), ShareDialogFragment.class.getName());
                } else if ("giftItem".equals(navItem)) {
                    if (UserInfoHelper.getInstance().isLogin()) {
                        // The empty title makes the new page take its title from the loaded
                        // document in onPageFinished.
                        start(CommonWebFragment.newInstance("", giftUrl));
                    } else {
                        start(LoginFragment.newInstance());
                    }
                }
            }
        });
        // The second query: the page's navgationItemUrl value comes back through onJSCallback and
        // is no longer an item name, so it is stored according to the navItem set just before.
        webView.loadUrl("javascript:window.local_obj.onJSCallback(document.getElementById('navgationItemUrl').value);");
    }

    private void readArguments() {
        Bundle argumentsBundle = getArguments();
        // With no arguments, title and url stay null.
        if (CommonUtils.isNotNull(argumentsBundle)) {
            title = argumentsBundle.getString("KEY_WEB_TITLE");
            url = argumentsBundle.getString("KEY_WEB_URL");
        }
    }

    private void initViews() {
        emptyView = findView(R.id.evrelio_bev_common_web_content);
        titleView = findView(R.id.title_tex);
        noNetView = findView(R.id.no_net_lay);
        titleView.setText(title);
        webView = findView(R.id.evrelio_wv_common_webview);
        refreshLayout = findView(R.id.srl_refresh_web);
        // A pull gesture reloads through loadPage, and onPageFinished ends the refresh animation.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPage();
            }
        });
        contactButton = findView(R.id.evrelio_txv_go_contact);
        contactButton.setVisibility(View.VISIBLE);
        contactButton.setOnClickListener(this);
        // Must come after the WebView lookup, since it configures the WebView and attaches its
        // clients.
        initWebSettings();
    }

    private void initWebSettings() {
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
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //缓存模式
        settings.setUseWideViewPort(true);// 适应手机
        webView.getSettings().setNeedInitialFocus(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is blocked only from Lollipop on, because the setting does not exist
            // below that level.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Called by name through invokeSetting, so a missing method on an older platform is logged
        // and skipped instead of failing.
        invokeSetting(settings, "setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(false)});
        invokeSetting(settings, "setAllowFileAccessFromFileURLs", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(false)});
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            invokeSetting(settings, "setPluginState", new Class[]{WebSettings.PluginState.class}, new Object[]{WebSettings.PluginState.ON});
            invokeSetting(settings, "setPluginsEnabled", new Class[]{boolean.class}, new Object[]{Boolean.valueOf(true)});
        }
        webView.setWebViewClient(new CommonWebViewClient());
        webView.setWebChromeClient(new CommonWebChromeClient());
        // The name local_obj must match the window.local_obj calls in initTitleAction and
        // onPageFinished, or the page's values never reach JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evrelio_txv_go_contact:
                contactQq("123456789");
                break;
        }
    }

    /**
     * If the package named in the check is missing, the id is copied to the clipboard and a toast
     * is shown; otherwise a chat URI is built and opened with ACTION_VIEW.
     */
    private void contactQq(String qq) {
        boolean isInstalled = PackageUtils.isPackageInstalled(EvrelioApplication.getInstance(), "com.tencent.mobileqq");
        if (!isInstalled) {
            ClipboardManager manager = (ClipboardManager) (EvrelioApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE));
            ClipData data = ClipData.newPlainText("text", qq);
            manager.setPrimaryClip(data);
            showShortToast("您还未安装QQ");
        } else {
            final String mqqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=%s";
            // The id replaces %s, so an id of abc gives a URI ending in uin=abc.
            String url = String.format(mqqUrl, qq);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * A new map is built on each call, holding one DeviceInfo entry from
     * ParamsHelper.getHttpHeader.
     */
    private HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        String headerInfo = ParamsHelper.getHttpHeader();
        headers.put("DeviceInfo", headerInfo);
        return headers;
    }

    @Override
    public void retryRequest() {
        super.retryRequest();
        // After the base class handles the retry, the page is loaded again through the usual
        // loadPage path.
        loadPage();
    }

    /**
     * Returns true whenever the decoded URL has a client query parameter, even when its value
     * matches no branch, so shouldOverrideUrlLoading then does nothing more. For example, a link
     * with client=copy&copyvalue=abc puts abc on the clipboard and returns true.
     */
    private boolean handleUrlScheme(String url) {
        String urlDecoded = Uri.decode(url);
        boolean handled = false;
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // Without this, the sanitizer would drop client, copyvalue and the other parameters, since
        // none of them are registered.
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(urlDecoded);
        String client = sanitizer.getValue("client");
        if (client != null) {
            handled = true;
            if ("changenickname".equals(client)) {
                Uri nicknameUri = Uri.parse(url);
                String nickname = nicknameUri.getQueryParameter("NickName");
            } else if ("modifypassword".equals(client)) {

            } else if ("bindphone".equals(client)) {

            } else if ("modifyphone".equals(client)) {

            } else if ("push".equals(client)) {
                // Opens the full undecoded URL in a new instance of this fragment; the empty title
                // means the page title is used.
                start(CommonWebFragment.newInstance("", url));
            } else if ("copy".equals(client)) {
                String copyValue = sanitizer.getValue("copyvalue");
                ClipboardManager manager = (ClipboardManager) (EvrelioApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE));
                ClipData data = ClipData.newPlainText("text", copyValue);
                manager.setPrimaryClip(data);
                showShortToast(getString(R.string.evrelio_toast_copy_success));
            } else if ("login".equals(client)) {
                // Login details are cleared and ACTION_GO_LOGIN is broadcast before the login
                // screen opens, so any listener sees the logged-out state first.
                UserInfoHelper.getInstance().clearLoginInfo();
                UserInfoHelper.getInstance().clearUserInfo();
                String actionGoLogin = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_GO_LOGIN");
                Intent goLoginIntent = new Intent(actionGoLogin);
                LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).sendBroadcast(goLoginIntent);
                start(LoginFragment.newInstance());
            } else if ("gift".equals(client)) {
                String bundleId = sanitizer.getValue("bundleId");
                String callback = sanitizer.getValue("callback");
                // bundleId is the package name to look for. If it is installed, an allowed
                // callback name is run on the page; if not, a one-button dialog is shown with
                // request code 0.
                boolean installed = PackageUtils.isPackageInstalled(EvrelioApplication.getInstance(), bundleId);
                if (installed) {
                    // only plain function names are run, so no script can be injected through the url
                    if (callback != null && callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
                        String callbackScript = "javascript:" + callback + "()";
                        webView.loadUrl(callbackScript);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_DIALOG_FLAG", 0);
                    bundle.putString("KEY_DIALOG_TITLE", "");
                    bundle.putString("KEY_DIALOG_CONTENT", "未安装游戏无法领取礼包，请先安装游戏");
                    bundle.putString("KEY_DIALOG_BUTTON_CANCLE", "我知道了");
                    bundle.putString("KEY_DIALOG_BUTTON_OK", "");
                    NormalDialogFragment dialogFragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
                    dialogFragment.setTargetFragment(this, 0);
                    dialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
                }
            } else if ("download".equals(client)) {
                boolean isWifi = NetworkMonitor.getInstance(EvrelioApplication.getInstance()).isWifiConnected();
                // The preference defaults to true, so with no stored value the dialog appears
                // whenever Wi-Fi is not connected. Nothing else happens in this branch.
                boolean downOnlyWifi = PrefsHelper.getInstance().getBoolean("DOWNLOAD_NOLY_WIFI", true);
                if (!isWifi && downOnlyWifi) {
                    showWifiDownloadDialog();
                }
            } else if ("uploadfile".equals(client)) {

            } else if ("refresh".equals(client)) {
                webView.reload();
            } else if ("openurl".equals(client)) {
                // The url value is decoded a second time, since the whole link was decoded once
                // before parsing.
                String downloadUrl = Uri.decode(sanitizer.getValue("url"));
                EvrelioHelper.downApkWithBrowse(downloadUrl, mActivity);
            }
        }
        return handled;
    }

    private void showWifiDownloadDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_DIALOG_FLAG", 0);
        bundle.putString("KEY_DIALOG_TITLE", getString(R.string.dialog_title_wifi_download));
        bundle.putString("KEY_DIALOG_CONTENT", getString(R.string.dialog_content_wifi_download));
        bundle.putString("KEY_DIALOG_BUTTON_CANCLE", getString(R.string.dialog_button_iknow));
        bundle.putString("KEY_DIALOG_BUTTON_OK", "");
        NormalDialogFragment dialogFragment = (NormalDialogFragment) Fragment.instantiate(mActivity, NormalDialogFragment.class.getName(), bundle);
        // Request code 1 tells this dialog apart from the gift dialog, which uses 0; the dialog
        // callbacks on this fragment are empty.
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(getFragmentManager(), NormalDialogFragment.class.getName());
    }

    /**
     * Looks up a public method by name and parameter types and calls it. Any exception, such as a
     * missing method, is printed and ignored, and the return value is always null.
     */
    private static final Object invokeSetting(Object settings, String name, Class<?>[] types, Object[] values) {
        try {
            settings.getClass().getMethod(name, types).invoke(settings, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class CommonWebViewClient extends WebViewClient {
        /**
         * Reset in onPageFinished, so an error on one load does not mark the next load as failed.
         */
        boolean loadFailed; // set by onReceivedError for the load that onPageFinished then ends

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            // The scheme check comes first, so a link with a client parameter never reaches the
            // prefix routes below.
            boolean handled = handleUrlScheme(url);
            if (!handled) {
                // Links under this fixed prefix load in the same WebView with the header added.
                // Links under the app's base URL open a new fragment that takes the current page
                // title. Every other link goes to downApkWithBrowse.
                if (url.startsWith("https://api.example/")) {
                    view.loadUrl(url, buildHeaders());
                } else if (url.startsWith(AppConfig.ApiEndpoints.baseUrl)) {
                    start(CommonWebFragment.newInstance(view.getTitle(), url));
                } else {
                    EvrelioHelper.downApkWithBrowse(url, mActivity);
                }
            }
            // Always true, so the WebView never follows a link by itself; each link takes one of
            // the routes above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            view.requestFocus();
            // A page counts as failed if onReceivedError ran during this load or its title matches
            // one of the error-page titles that isErrorPage checks.
            boolean pageError = loadFailed || isErrorPage(view);
            loadFailed = false;
            if (pageError) {
                emptyView.showError();
            } else {
                emptyView.showContent();
            }
            // Only an exact empty string is replaced; a null title from missing arguments stays as
            // it is.
            if ("".equals(title)) {
                title = view.getTitle();
                TextView titleView = findView(R.id.title_tex);
                titleView.setText(title);
            }
            // The first query: the page's navgationItem value goes to onJSCallback, which starts
            // the title-bar setup through jsHandler.
            webView.loadUrl("javascript:window.local_obj.onJSCallback(document.getElementById('navgationItem').value);");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(), "Your Internet Connection May not be active Or " + description, Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag is set so that onPageFinished, which runs afterwards, shows the error view
            // and does not replace it with content.
            loadFailed = true;
            emptyView.showError();
        }
    }

    class CommonWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void onJSCallback(String message) {
            Log.i("隐藏域内容", "onJSCallback: " + message);
            if (CommonUtils.isNotEmpty(message)) {
                // These three names are the only values treated as a navigation item; any other
                // non-empty text is handled as data for the current navItem.
                if ("helpItem".equals(message) || "shareItem".equals(message) || "giftItem".equals(message)) {
                    Message msg = new Message();
                    msg.obj = message;
                    msg.what = 0;
                    jsHandler.sendMessage(msg);
                } else {
                    if ("helpItem".equals(navItem)) {

                    } else if ("shareItem".equals(navItem)) {
                        Uri shareUri = Uri.parse(message);
                        shareTitle = shareUri.getQueryParameter("title");
                        shareDesc = shareUri.getQueryParameter("description");
                        shareImageUrl = shareUri.getQueryParameter("thumbUrl");
                    } else if ("giftItem".equals(navItem)) {
                        giftUrl = message;
                    }
                }
            }
        }
    }

    /**
     * Returns false when there is no activity, true when there is no WebView, and otherwise true
     * only when the page title equals one of the two fixed error titles.
     */
    private boolean isErrorPage(WebView webView) {
        boolean pageError = false;
        if (CommonUtils.isNull(mActivity)) {
            pageError = false;
        } else {
            if (CommonUtils.isNull(webView)) {
                pageError = true;
            } else {
                if ("找不到网页".equals(webView.getTitle()) || "Webpage not available".equals(webView.getTitle())) {
                    pageError = true;
                }
            }
        }
        return pageError;
    }

    /**
     * 恢复网页
     */
    private void resumeWebView() {
        if (!CommonUtils.isNull(webView)) {
            try {
                // getMethod finds only public methods; any lookup or call failure is only logged,
                // so resuming never throws.
                Method method = webView.getClass().getMethod("onResume");
                method.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        }
    }

    /**
     * 暂停网页
     */
    private void pauseWebView() {
        if (!CommonUtils.isNull(webView)) {
            try {
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        }
    }

    /**
     * 释放网页
     */
    private void destroyWebView() {
        if (!CommonUtils.isNull(webView)) {
            // Removed from its parent before destroy, so the layout no longer holds a destroyed
            // view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void setPagerBack() {
        RelativeLayout backLayout = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backLayout)) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        // With no previous fragment on the stack, the whole host is finished instead of popping.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionRefresh = EvrelioApplication.getInstance().getPackageName().concat(".ACTION_WEB_REFRESH");
            // Any other action reaching this receiver is ignored; a matching one reloads through
            // loadPage.
            if (actionRefresh.equals(intent.getAction())) {
                loadPage();
            }
        }
    };
}
