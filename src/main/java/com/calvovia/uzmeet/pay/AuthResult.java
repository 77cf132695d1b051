package com.calvovia.uzmeet.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * An authorization result from the map that PayTask returns. Besides resultStatus, it reads
 * result_code from the result string, which holds pairs such as result_code="200"&auth_code="xyz"
 * (quoted or not).
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * With removeBrackets true, surrounding double quotes are taken off the value, so
     * result_code="200" gives 200.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0 && pair.substring(0, index).equals("result_code")) {
                String value = pair.substring(index + 1);
                if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
