package com.evrelio.android.app.c;

/**
 * 结果接口
 */
public interface ResultListener {

    /**
     * 结果处理
     *
     * @param value 处理结果
     */
    void onResult(boolean value);

}
