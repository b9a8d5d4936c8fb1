/*
 * Generic response wrapper holding a result code and a message as strings, plus a payload of type
 * T, each with a plain getter and setter.
 */
package com.evrelio.android.app.data;

/**
 * 网络数据实体
 */
public class BaseEntity<T> {
    private String ResultCode;

    private String ResultMessage;

    /**
     * The payload type is picked by the subclass; for example, AutoAccountEntity uses Map.
     */
    private T Data;

    /**
     * @return the status
     */
    public String getResultCode() {
        return ResultCode;
    }

    public void setResultCode(String resultCode) {
        ResultCode = resultCode;
    }

    /**
     * @return the statusInfo
     */
    public String getResultMessage() {
        return ResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }

    /**
     * @return the data
     */
    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

}
