/*
 * Keeps app-wide settings in static fields that start from built-in defaults: the channel, sign,
 * promote and version strings, and the endpoint URLs in the nested ApiEndpoints class. load()
 * reads an optional JSON file from external storage and replaces each setting whose key is
 * present. It then rebuilds every endpoint from the resulting base URL. Code that reads
 * ApiEndpoints before load() gets URLs that the nested class's static initializer built on
 * DEFAULT_BASE_URL. The shared download list and the per-game state map are declared here, but
 * this class never reads or writes them.
 */
package com.evrelio.android.app;

import android.os.Environment;

import com.evrelio.android.app.core.DownloadItem;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局配置：渠道、版本、接口地址，以及共享的下载任务状态。
 * <p>
 * The settings can be overridden by the JSON file that ConfigFragment writes
 * (external storage + "EVRELIO/AppConfig", keys BASE_URL, CHID, SignID, PromoteID, AppVer, AppVerNo);
 * {@link #load()} reads it and derives every endpoint URL from the base URL.
 */
public class AppConfig {

    /** Default API address used when no config file is present. */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /** 当前列表的下载任务（每个游戏一个） */
    public static List<DownloadItem> items = new ArrayList<>();

    /** 游戏id -> 下载按钮状态（0无 1下载中 2已完成 3失败 4暂停 5等待） */
    public static Map<String, Integer> counters = new HashMap<>();

    /**
     * Each of these changes only when load() finds its key; otherwise it keeps its current value,
     * so a later load() whose file lacks a key does not reset what an earlier load set.
     */
    private static String channelId = "1";
    private static String signId = "1";
    private static String promoteId = "0";
    private static String appVer = "100";
    private static String appVerNo = "1.0.0";

    public static String getAppVer() {
        return appVer;
    }

    public static String getAppVerNo() {
        return appVerNo;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getPromoteId() {
        return promoteId;
    }

    public static String getSignId() {
        return signId;
    }

    /** Path of the config file written by ConfigFragment. */
    public static File getConfigFile() {
        // The path is the external storage root followed by EVRELIO/AppConfig; nothing here
        // creates the file or its folder, and load() only checks exists().
        return new File(Environment.getExternalStorageDirectory(), "EVRELIO" + File.separator + "AppConfig");
    }

    /**
     * 读取配置文件（存在时），并按 BASE_URL 重新计算接口地址。缺少的键保留原值。
     */
    public static void load() {
        // Unlike the fields above, the base URL restarts from the default on every call, so a file
        // without BASE_URL puts the endpoints back on DEFAULT_BASE_URL even after an earlier load
        // set another address.
        String baseUrl = DEFAULT_BASE_URL;
        File file = getConfigFile();
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                // read may return fewer bytes than asked, so this loops until the array is full or
                // read returns -1 at end of stream; off ends as the count actually read.
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) break;
                    off += n;
                }
                in.close();
                // Only the first off bytes are decoded, so a file shorter than its reported length
                // leaves no unfilled zero bytes in the JSON text.
                JSONObject json = new JSONObject(new String(data, 0, off, "UTF-8"));
                // optString falls back only when the key is absent; a number that is present is
                // turned into its text, e.g. "CHID": 5 gives channelId "5".
                baseUrl = json.optString("BASE_URL", baseUrl);
                channelId = json.optString("CHID", channelId);
                signId = json.optString("SignID", signId);
                promoteId = json.optString("PromoteID", promoteId);
                appVer = json.optString("AppVer", appVer);
                appVerNo = json.optString("AppVerNo", appVerNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the file exists, so every load() rewrites all endpoint fields.
        ApiEndpoints.setBaseUrl(baseUrl);
    }

    /**
     * 接口地址，全部由 baseUrl 拼出。
     */
    public static class ApiEndpoints {

        /**
         * Always ends with a slash, because setBaseUrl appends one when it is missing.
         */
        public static String baseUrl;

        // 账号
        public static String autoAccountUrl;
        public static String registerAccountUrl;
        public static String phoneShortUrl;
        public static String forgotPasswordUrl;
        public static String changePasswdUrl;
        public static String bindPhoneUrl;
        public static String changeFaceUrl;
        public static String fileUploadUrl;
        public static String getUserPhoneUrl;
        public static String checkChangePhoneUrl;
        public static String changeNickNameUrl;
        public static String loginAccountUrl;
        public static String userInfoUrl;
        public static String logoutUrl;
        public static String checkUpdateUrl;

        // 游戏
        public static String gameIndexUrl;
        public static String openServerUrl;
        public static String gameCategoryUrl;
        public static String hotKeyGameUrl;
        public static String searchGameUrl;
        public static String gameDetailUrl;
        public static String gameDownUrl;
        public static String downloadCountUrl;

        // 礼包
        public static String giftInfoUrl;
        public static String receiveGiftUrl;
        public static String receiveAmoyUrl;
        public static String myGiftUrl;

        // 钱包、充值、代金券
        public static String myWalletUrl;
        public static String rechargeInfoUrl;
        public static String validateUserUrl;
        public static String createAssetsOrderUrl;
        public static String orderRecordUrl;
        public static String consumptionInfoUrl;
        public static String userVoucherUrl;
        public static String exchangeVoucherUrl;

        // 消息、反馈
        public static String messageListUrl;
        public static String questionTypeUrl;
        public static String addUserQuestionUrl;

        // 网页
        public static String helpCustomerServiceUrl;
        public static String faqListUrl;
        public static String userAgreementUrl;
        public static String userVoucherQuestionUrl;

        static {
            // Runs when ApiEndpoints is first used, so the fields are non-null even if
            // AppConfig.load() is never called.
            setBaseUrl(DEFAULT_BASE_URL);
        }

        /**
         * Package-private, so callers outside this package reach it through AppConfig.load().
         */
        static void setBaseUrl(String url) {
            String b = url.endsWith("/") ? url : url + "/";
            baseUrl = b;

            autoAccountUrl = b + "account/auto";
            registerAccountUrl = b + "account/register";
            phoneShortUrl = b + "account/smscode";
            forgotPasswordUrl = b + "account/forgotpassword";
            changePasswdUrl = b + "account/changepassword";
            bindPhoneUrl = b + "account/bindphone";
            changeFaceUrl = b + "account/face";
            fileUploadUrl = b + "file/upload";
            getUserPhoneUrl = b + "account/phone";
            checkChangePhoneUrl = b + "account/checkchangephone";
            changeNickNameUrl = b + "account/nickname";
            loginAccountUrl = b + "account/login";
            userInfoUrl = b + "account/userinfo";
            logoutUrl = b + "account/logout";
            checkUpdateUrl = b + "app/update";

            gameIndexUrl = b + "game/index";
            openServerUrl = b + "game/openserver";
            gameCategoryUrl = b + "game/category";
            hotKeyGameUrl = b + "game/hotword";
            searchGameUrl = b + "game/search";
            gameDetailUrl = b + "game/detail";
            gameDownUrl = b + "game/downurl";
            downloadCountUrl = b + "game/downcount";

            giftInfoUrl = b + "gift/detail";
            receiveGiftUrl = b + "gift/receive";
            receiveAmoyUrl = b + "gift/amoy";
            myGiftUrl = b + "gift/mine";

            myWalletUrl = b + "wallet/info";
            rechargeInfoUrl = b + "recharge/info";
            validateUserUrl = b + "recharge/validateuser";
            createAssetsOrderUrl = b + "recharge/createorder";
            orderRecordUrl = b + "recharge/records";
            consumptionInfoUrl = b + "wallet/consumption";
            userVoucherUrl = b + "voucher/mine";
            exchangeVoucherUrl = b + "voucher/exchange";

            messageListUrl = b + "message/list";
            questionTypeUrl = b + "feedback/types";
            addUserQuestionUrl = b + "feedback/add";

            helpCustomerServiceUrl = b + "web/help";
            faqListUrl = b + "web/faq";
            userAgreementUrl = b + "web/agreement";
            userVoucherQuestionUrl = b + "web/voucherquestion";
        }
    }
}
