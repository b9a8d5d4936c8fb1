/*
 * Holds the list of feedback question types; the getter returns the stored list itself, which is
 * null until set.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

public class FeedBackTypeInfoEntity {
    private ArrayList<QuestionTypeEntity> QuestionTypeList;

    public ArrayList<QuestionTypeEntity> getQuestionTypeList() {
        return QuestionTypeList;
    }

    public void setQuestionTypeList(ArrayList<QuestionTypeEntity> questionlist) {
        this.QuestionTypeList = questionlist;
    }
}
