package com.calvovia.uzmeet.pay;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns: resultStatus ("9000" paid, "6001" cancelled), result and
 * memo. A missing key reads as null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /**
     * The memo, the message shown for the result.
     */
    public String getMessage() {
        return memo;
    }
}
