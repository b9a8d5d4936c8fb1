/*
 * Wraps a list of PayEntity transaction records. The getter returns the stored list itself, which
 * is null until setPayList runs.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

/**
 * 乐比充值返回列表
 *
 */
public class LeBiRechargeInfoEntity {
	
	/**
	 * 交易列表
	 */
	private ArrayList<PayEntity> PayList;

	public ArrayList<PayEntity> getPayList() {
		return PayList;
	}

	public void setPayList(ArrayList<PayEntity> payList) {
		PayList = payList;
	}
	
	
}
