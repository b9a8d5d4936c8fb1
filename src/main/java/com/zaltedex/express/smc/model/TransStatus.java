/*
 * Maps the two-character status codes of a payment result to enum constants and answers whether a
 * JSON result string reports payment success or failure. The public checks read the string's
 * transStatus field, look the code up in a table built once when the class loads, then compare the
 * result with SUCC or FAIL.
 */
package com.zaltedex.express.smc.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 支付状态定义
 */
public enum TransStatus {
	
	/**
	 * 等待付款中
	 */
	PROCESSING("00","等待付款中"),
	/**
	 * 付款成功
	 */
	SUCC("01","付款成功"),
	/**
	 * 付款失败
	 */
	FAIL("02","付款失败"),
	/**
	 * 过期
	 */
	TIMEOUT("03","过期"),
	/**
	 * 撤销成功
	 */
	CANELSUCC("04","撤销成功"),
	
	/**
	 * 退款中
	 */
	REFUNDPROCESSING("05","退款中"),
	
	/**
	 * 退款成功
	 */
	REFUNDSUCC("06","退款成功"),
	/**
	 * 退款失败
	 */
	REFUNDFAIL("07","退款失败"),
	/**
	 * 部分退款成功
	 */
	PARTREFUNDSUCCESS("08","部分退款成功");
		
	
	
	
	private String code;
	
	private String description;
	
	
	/**
	 * Filled by the static block below, which runs after every constant is built; a code not
	 * listed, such as "09", looks up to null.
	 */
	private static Map<String,TransStatus> codeMap=new HashMap<String,TransStatus>();
			
	static{
		TransStatus[] values=TransStatus.values();
		for(TransStatus item:values){
			codeMap.put(item.code, item);
		}
	}
	/**
	 * 返回结果字符串中的状态是否为付款成功
	 */
	public static boolean isPaid(String result){
		TransStatus status=TransStatus.parseStatus(result);
		// A status that cannot be read counts as not paid.
		return status!=null?status.isSuccess():false;
	}
	
	/**
	 * 返回结果字符串中的状态是否为付款失败，无法解析状态时视为失败
	 */
	public static boolean isFailed(String result){
		TransStatus status=TransStatus.parseStatus(result);
		// Unlike isPaid, an unreadable status counts as failed; a pending or refund code such as
		// "05" gives false from both isPaid and isFailed.
		return status!=null?status.isFail():true;
	}
	
	
	/**
	 * 解析当前字符串中的TransStatus状态对象
	 */
	private static TransStatus parseStatus(String result){
		TransStatus status=null;
		try {
			if(result!=null && !"".equals(result) ){
				JSONObject jsonObject=new JSONObject(result);
				// With a null default, a missing key leaves transstatus null, so fromCode is
				// skipped.
				String transstatus=jsonObject.optString("transStatus",null);
				if(transstatus!=null){
					status=TransStatus.fromCode(transstatus);
				}
			}
		} catch (JSONException e) {
		}
		// Empty input, a missing key, malformed JSON (swallowed above) and an unknown code all end
		// here as null.
		return status;
	}
	
	private boolean isSuccess(){
		return SUCC==this;
	}
	
	private TransStatus(String code,String description) {
		this.code=code;
		this.description=description;
	}
	/**
	 * 根据code获取状态获取对应值
	 */
	public static TransStatus fromCode(String code){
		return codeMap.get(code);
	}
	/**
	 * 返回状态是否失败
	 */
	private boolean isFail(){
		return FAIL==this;
	}
	
}
