/*
 * Keeps the signed-in user's profile and login credentials in PrefsHelper under fixed keys,
 * through one lazily created instance. Profile fields are written together by setUserInfo or one
 * at a time by the update methods, and getUserInfo reads them back with empty defaults. Login data
 * uses a separate set of keys, so clearUserInfo and clearLoginInfo each reset only their own set.
 */
package com.evrelio.android.app.helper;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.evrelio.android.app.entity.UserInfoEntity;

/**
 * 保存和读取本地的用户信息。
 */
public class UserInfoHelper {

    /**
     * Created on the first getInstance call; the helper holds no data of its own, so everything
     * lives in preferences.
     */
    private static UserInfoHelper sInstance;

    private static final String Account = "Account";

    private static final String GoldValue = "GoldValue";

    private static final String Phone = "Phone";

    private static final String NickName = "NickName";

    private static final String Sex = "Sex";

    private static final String Email = "Email";

    private static final String Sign = "Sign";

    private static final String FaceUrl = "FaceUrl";

    private static final String QQ = "QQ";

    public static UserInfoHelper getInstance() {
        if (CommonUtils.isNull(sInstance)) {
            sInstance = new UserInfoHelper();
        }
        return sInstance;
    }

    public void setUserInfo(UserInfoEntity userEntity) {
    	PrefsHelper ph = PrefsHelper.getInstance();
        ph.putString(Account, userEntity.getAccount());
        ph.putString(Phone, userEntity.getPhone());
        ph.putString(NickName, userEntity.getNickName());
        // Sex is the only int field; the rest are strings, including GoldValue.
        ph.putInt(Sex, userEntity.getSex());
        ph.putString(GoldValue, userEntity.getGoldValue());
        ph.putString(Email, userEntity.getEmail());
        ph.putString(Sign, userEntity.getSign());
        ph.putString(FaceUrl, userEntity.getFaceUrl());
        ph.putString(QQ, userEntity.getQQ());
    }

    public UserInfoEntity getUserInfo() {
        UserInfoEntity userEntity = new UserInfoEntity();
        PrefsHelper ph = PrefsHelper.getInstance();
        // Keys never written read back as empty strings and sex 0, the same values clearUserInfo
        // writes, so a cleared profile and an unset one look alike.
        userEntity.setAccount(ph.getString(Account, ""));
        userEntity.setPhone(ph.getString(Phone, ""));
        userEntity.setNickName(ph.getString(NickName, ""));
        userEntity.setSex(ph.getInt(Sex, 0));
        userEntity.setGoldValue(ph.getString(GoldValue, ""));
        userEntity.setEmail(ph.getString(Email, ""));
        userEntity.setSign(ph.getString(Sign, ""));
        userEntity.setFaceUrl(ph.getString(FaceUrl, ""));
        userEntity.setQQ(ph.getString(QQ, ""));
        return userEntity;
    }

    public void updateNickname(String nickname) {
        PrefsHelper ph = PrefsHelper.getInstance();
        ph.putString(NickName, nickname);
    }

    public void updateMobile(String mobile) {
        PrefsHelper ph = PrefsHelper.getInstance();
        ph.putString(Phone, mobile);
    }

    public void updateFaceUrl(String faceUrl) {
        PrefsHelper ph = PrefsHelper.getInstance();
        ph.putString(FaceUrl, faceUrl);
    }

    public void clearUserInfo() {
        PrefsHelper ph = PrefsHelper.getInstance();
        ph.putString(Account, "");
        ph.putString(Phone, "");
        ph.putString(NickName, "");
        ph.putInt(Sex, 0);
        ph.putString(GoldValue, "");
        ph.putString(Email, "");
        ph.putString(Sign, "");
        ph.putString(FaceUrl, "");
        ph.putString(QQ, "");
    }

    public boolean isLogin() {
        // Logged in means only that a non-zero id is stored; token and auto code are not checked.
        long userId = PrefsHelper.getInstance().getLong("USER_ID", 0L);
        return userId != 0;
    }

    public void setUserId(long userId) {
        PrefsHelper.getInstance().putLong("USER_ID", userId);
    }

    public void setAutoCode(String autoCode) {
        PrefsHelper.getInstance().putString("AUTO_CODE", autoCode);
    }

    public void setUserToken(String userToken) {
        PrefsHelper.getInstance().putString("USER_TOKEN", userToken);
    }

    public long getUserId() {
        // Uses PrefsHelper's one-argument getter, so the value when no id was saved comes from
        // that class's default rather than the explicit 0L used in isLogin.
        return PrefsHelper.getInstance().getLong("USER_ID");
    }

    public String getAutoCode() {
        return PrefsHelper.getInstance().getString("AUTO_CODE");
    }

    public String getUserToken() {
        return PrefsHelper.getInstance().getString("USER_TOKEN");
    }

    public void clearLoginInfo() {
        // Writing 0 rather than removing the key is what makes isLogin return false; profile keys
        // are left as they are.
        PrefsHelper.getInstance().putLong("USER_ID", 0L);
        PrefsHelper.getInstance().putString("AUTO_CODE", "");
        PrefsHelper.getInstance().putString("USER_TOKEN", "");
    }
}
