/*
 * Carries one page of messages plus the paging state around it: indexes, page size, page and
 * record counts, next/previous flags and an untyped extra payload. Every field is independent, and
 * no accessor derives one value from another, so whoever fills the object must keep them
 * consistent. The message list is stored and returned by reference.
 */
package com.evrelio.android.app.entity;

import java.util.ArrayList;

/**
 * 消息列表封装
 *
 */
public class MessageDataEntity {
    /**
     * 当前页数
     */
    private int PageIndex;
    /**
     * 当前页数+1
     */
    private int PageNo;
    /**
     * 上页面索引
     */
    private int PreviousIndex;
    /**
     * 下页索引
     */
    private int NextIndex;
    /**
     * 是否存在下页
     */
    private boolean IsNext;
    /**
     * 是否存在上页
     */
    private boolean IsPrevious;
    /**
     * 分页显示数
     */
    private int PageSize;
    /**
     * 总页数
     */
    private int PageCount;
    /**
     * 总记录数
     */
    private int RecordCount;
    /**
     * 总记录数
     */
    private int RecordCountInt;
    /**
     * 额外数据
     */
    private Object ExtendData;
    /**
     * 数据列表
     */
    private ArrayList<MessageEntity> Data;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    /**
     * PageNo is stored apart from PageIndex and never computed here. Under the field note, a
     * PageIndex of 0 pairs with a PageNo of 1 only if the caller sets both.
     */
    public int getPageNo() {
        return PageNo;
    }

    public void setPageNo(int pageNo) {
        PageNo = pageNo;
    }

    public int getPreviousIndex() {
        return PreviousIndex;
    }

    public void setPreviousIndex(int previousIndex) {
        PreviousIndex = previousIndex;
    }

    public int getNextIndex() {
        return NextIndex;
    }

    public void setNextIndex(int nextIndex) {
        NextIndex = nextIndex;
    }

    /**
     * The getters are named isIsNext and isIsPrevious because the fields already start with Is.
     * JavaBeans introspection therefore reports the properties as isNext and isPrevious.
     */
    public boolean isIsNext() {
        return IsNext;
    }

    public void setIsNext(boolean isNext) {
        IsNext = isNext;
    }

    public boolean isIsPrevious() {
        return IsPrevious;
    }

    public void setIsPrevious(boolean isPrevious) {
        IsPrevious = isPrevious;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int pageCount) {
        PageCount = pageCount;
    }

    /**
     * RecordCount and RecordCountInt are two separate ints; setting one leaves the other
     * unchanged.
     */
    public int getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(int recordCount) {
        RecordCount = recordCount;
    }

    public int getRecordCountInt() {
        return RecordCountInt;
    }

    public void setRecordCountInt(int recordCountInt) {
        RecordCountInt = recordCountInt;
    }

    /**
     * Typed as Object, so callers must check its type and cast it themselves.
     */
    public Object getExtendData() {
        return ExtendData;
    }

    public void setExtendData(Object extendData) {
        ExtendData = extendData;
    }

    /**
     * Returns the stored list itself, or null if setData was never called.
     */
    public ArrayList<MessageEntity> getData() {
        return Data;
    }

    public void setData(ArrayList<MessageEntity> data) {
        Data = data;
    }
}
