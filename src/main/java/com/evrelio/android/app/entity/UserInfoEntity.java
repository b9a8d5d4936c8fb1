/*
 * Holds a user's profile: account, phone, nickname, an int sex code, a currency balance as text,
 * email, signature, avatar URL and QQ number. Every accessor only reads or writes its field, so an
 * unset String returns null and the int returns 0.
 */
package com.evrelio.android.app.entity;

/**
 * 登录信息
 *
 */
public class UserInfoEntity {
	/**
	 * 帐号
	 */
	private String Account;
	/**
	 * 手机
	 */
	private String Phone;
	/**
	 * 昵称
	 */
	private String NickName;
	/**
	 * 性别
	 */
	private int Sex;
	/**
	 * 乐必
	 */
	private String GoldValue;
	/**
	 * 邮箱
	 */
	private String Email;
	/**
	 * 签名
	 */
	private String Sign;
	/**
	 * 头像
	 */
	private String FaceUrl;
	/**
	 * QQ
	 */
	private String QQ;

	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	/**
	 * Sex is an int code; the class does not define which numbers mean what.
	 */
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	/**
	 * The balance is a String, so it must be parsed before arithmetic.
	 */
	public String getGoldValue() {
		return GoldValue;
	}
	public void setGoldValue(String goldValue) {
		GoldValue = goldValue;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getSign() {
		return Sign;
	}
	public void setSign(String sign) {
		Sign = sign;
	}
	public String getFaceUrl() {
		return FaceUrl;
	}
	public void setFaceUrl(String faceUrl) {
		FaceUrl = faceUrl;
	}
	/**
	 * The accessor names keep QQ in capitals to match the field.
	 */
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qq) {
		QQ = qq;
	} 
}
