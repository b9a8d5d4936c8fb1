/*
 * Feedback request carrying question type, content and contact. An optional image is read from a
 * file and sent Base64-encoded under the key Image. The request uses method value 22.
 */
package com.evrelio.android.app.data;

import android.util.Base64;
import com.evrelio.android.app.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EvrelioFeedBack extends BaseApi {

    public EvrelioFeedBack(int questionType, String questionContent, String contact, File file) {
        mParamsMap.put("QuestionType", String.valueOf(questionType));
        mParamsMap.put("QuestionContent", questionContent);
        mParamsMap.put("Contact", contact);
        // A null file or a file that does not exist adds no Image key.
        if (file != null && file.exists()) {
            byte[] data = null;
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                // The buffer size is taken from available() on the buffered stream, and the bytes
                // are encoded with Base64.DEFAULT, which inserts line breaks into long output.
                data = new byte[in.available()];
                in.read(data);
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                mParamsMap.put("Image", base64);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getRequestUrl() {

        return AppConfig.ApiEndpoints.addUserQuestionUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("p", this.getParamsMapString());

        return params;
    }

    @Override
    public int getRequestGact() {

        return 22;
    }
}
