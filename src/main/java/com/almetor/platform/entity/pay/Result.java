/*
 * Pulls the resultStatus value out of a payment result string and leaves it null when it cannot be
 * found.
 */
package com.almetor.platform.entity.pay;

/**
 * 支付宝支付结果 "resultStatus={9000};memo={...};result={...}"; 9000 表示支付成功
 */
public class Result {

    public String resultStatus;

    public Result(String rawResult) {
        String prefix = "resultStatus={";
        // Null input gives -1, so resultStatus stays null. Example: "resultStatus={9000};memo={}"
        // finds the prefix at 0, start becomes 14, the next brace ends the value, and resultStatus
        // is "9000".
        int start = rawResult == null ? -1 : rawResult.indexOf(prefix);
        if (start >= 0) {
            start += prefix.length();
            int end = rawResult.indexOf('}', start);
            // A missing closing brace leaves resultStatus null rather than taking the rest of the
            // string.
            resultStatus = end < 0 ? null : rawResult.substring(start, end);
        }
    }
}
