/*
 * Pairs a question category's int ID with its display name. The accessors read and write the two
 * fields with no checks.
 */
package com.evrelio.android.app.entity;

/**
 * 问题分类
 */
public class QuestionTypeEntity {
	/**
	 * 分类ID
	 */
	private int QuestionTypeID;
	
	/**
	 * 分类名称
	 */
	private String QuestionName;
	
	public String getQuestionName() {
		return QuestionName;
	}
	public void setQuestionName(String questionName) {
		QuestionName = questionName;
	}
	/**
	 * Returns 0 until setQuestionTypeID is called.
	 */
	public int getQuestionTypeID() {
		return QuestionTypeID;
	}
	public void setQuestionTypeID(int questionTypeID) {
		QuestionTypeID = questionTypeID;
	}
}
