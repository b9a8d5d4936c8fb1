/*
 * Parameterless request to questionTypeUrl with request code 23; there is no getRequestParams
 * override here.
 */
package com.evrelio.android.app.data;

import com.evrelio.android.app.AppConfig;

/**
 * 反馈问题类型
 */
public class EvrelioQuestionTypeInfo extends BaseApi {

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.questionTypeUrl;
    }

    @Override
    public int getRequestGact() {
        return 23;
    }
}
