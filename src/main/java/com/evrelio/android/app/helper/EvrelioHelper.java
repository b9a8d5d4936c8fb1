/*
 * Static utilities used across the app: input checks built on whole-string regex matches, file
 * upload through the request dispatcher, broadcasts carrying an action code, network and UI
 * helpers, and gallery refresh. The methods share no state; each builds what it needs per call and
 * reads the application instance where no Context is passed in.
 */
package com.evrelio.android.app.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.renrelix.android.fw2.request.Request;
import com.renrelix.android.fw2.request.RequestDispatcher;
import com.renrelix.android.fw2.request.ResponseCallback;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.EvrelioApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvrelioHelper {

    public static final String API_VER_NO = "1";

    // 格式化为最多两位小数
    public static String doubleFormat(double d) {
        // Uses the default locale's symbols and drops trailing zeros, so 3.14159 gives "3.14",
        // 2.50 gives "2.5" and 2.0 gives "2"; in some locales the separator is a comma.
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * 上传文件
     *
     * @param imgType
     * @param upFile
     * @param responseCallback
     */
    public static void requestUploadFile(int imgType, File upFile, ResponseCallback responseCallback) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("DeviceInfo", ParamsHelper.getHttpHeader());
        headers.put("Connection", "Close");

        String mUrl = "";
        // Type 0 goes to the avatar endpoint; every other value goes to the general upload
        // endpoint.
        if (imgType == 0) {//修改头像
            mUrl = AppConfig.ApiEndpoints.changeFaceUrl;
        } else {
            mUrl = AppConfig.ApiEndpoints.fileUploadUrl;
        }

        HashMap<String, File> files = new HashMap<String, File>();
        // The file is sent under the part name "imge"; changing the key changes the form field the
        // endpoint receives.
        files.put("imge", upFile);

        Request request = new Request.Builder().setUrl(mUrl).setMethod(7).setFiles(files).setHeaders(headers).build();

        // With a null file the request is built but never sent, and responseCallback is never
        // called, so callers get no error.
        if (upFile != null) {
            RequestDispatcher.dispatch(request, responseCallback);
        }
    }

    /**
     * 将ArrayList或者其它List转换为json串
     *
     * @param list
     * @return
     */
    public static <T> String listToString(ArrayList<T> list) {
        Gson gson = new Gson();
        // Gson writes each element's fields by their field names; a null list gives "null".
        return gson.toJson(list);
    }

    /**
     * 下载Apk，通过浏览器
     *
     * @param downloadUrl
     */
    public static void downApkWithBrowse(String downloadUrl, Context mCtx) {
        try {
            // Hands the URL to whatever app handles ACTION_VIEW, normally a browser; if none
            // exists, the exception is only logged and nothing is downloaded.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            mCtx.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    public static void sendBroadcast(String action, int code, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Receivers read the int under "KEY_ACTION_CODE".
        intent.putExtra("KEY_ACTION_CODE", code);
        context.sendBroadcast(intent);
    }

    public static final void sendBroadcast(String action, int code, Context context, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("KEY_ACTION_CODE", code);
        // Extras are merged after the code, so a "KEY_ACTION_CODE" entry in data replaces the code
        // argument.
        intent.putExtras(data);
        context.sendBroadcast(intent);
    }

    /**
     * 网络检测
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any network reports connected, whatever its type.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void checkBoxPadding(CheckBox checkbox) {
        // Converts 5 dp to pixels rounded to nearest: density 2.0 gives 10.5, truncated to 10, and
        // density 1.5 gives 8. The pixels are added to the existing left padding, so each call
        // widens it again.
        int padingInt = (int) (5 * EvrelioApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
        checkbox.setPadding(checkbox.getPaddingLeft() + padingInt, checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());
    }

    /**
     * 密码格式校验
     *
     * @param passwd
     * @return
     */
    public static boolean isPasswd(String passwd) {
        // matches() needs the whole string to fit, so "abc123" passes, while "abc12" (five
        // characters) and "abc_123" fail.
        String regex = "[0-9a-zA-Z]{6,20}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(passwd);
        return matcher.matches();
    }

    /**
     * 校验昵称 <br/>
     * 规则：只能是汉字、字母和数字的组合
     *
     * @param nickName
     * @return
     */
    public static boolean isNickname(String nickName) {
        // Accepts letters, digits and CJK ideographs in the range 4E00 to 9FA5, with at least one
        // character and no length cap.
        String regex = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(nickName);
        return matcher.matches();
    }

    /**
     * 校验手机号格式 <br/>
     *
     * @param mobile
     * @return
     */
    public static boolean isMobileNO(String mobile) {
        // Requires exactly 11 digits with 1 first and 3 to 9 second, so "13812345678" passes and
        // "12812345678" fails.
        String regex = "^((1[3-9]))\\d{9}$$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    /**
     * 校验合法帐号<br/>
     * 合法帐号规则：数字a-z以及A-Z的组合，下划线，首字母必须为a-zA-Z<br/>
     *
     * @param account
     * @return
     */
    public static boolean isLegalAccount(String account) {
        // There is no length limit: "a" passes, while "1abc" and an empty string fail.
        String regex = "^[a-zA-Z][a-zA-Z0-9_]*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(account);
        return matcher.matches();
    }

    /**
     * 校验合法密码<br/>
     * 规则：只能是字母和阿拉伯数字，6~20个字符
     *
     * @param password
     * @return
     */
    public static boolean isLegalPasswd(String password) {
        // Accepts the same strings as isPasswd.
        String regex = "([0-9a-zA-Z]){6,20}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * 获取控件截屏
     *
     * @param view
     * @return
     */
    public static Bitmap getScreenShot(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The copy must be made before the cache is disabled, because disabling the drawing cache
        // destroys the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 刷新相册
     *
     * @param paths
     */
    public static void refreshGallery(String[] paths) {
        // Before KITKAT the whole external storage is rescanned through a media-mounted broadcast
        // and paths is ignored; from KITKAT on, only the given paths are scanned.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            EvrelioApplication mCtx = EvrelioApplication.getInstance();
            mCtx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            // The completion callback does nothing, so callers are not told when the scan ends.
            MediaScannerConnection.scanFile(EvrelioApplication.getInstance(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
    }
}
