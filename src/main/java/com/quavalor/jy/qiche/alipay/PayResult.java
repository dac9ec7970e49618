/*
 * Parses the raw result string from the Alipay SDK into resultStatus, memo and result, taking each
 * from its key={...} segment through getValue. A null or empty input leaves all three null, and so
 * does a missing key.
 */
package com.quavalor.jy.qiche.alipay;

import android.text.TextUtils;

/**
 * 支付宝 SDK 的支付结果：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Each key is searched from the start of the whole string, so the segment order does not
        // matter.
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 中括号内的值；result 里可能带有花括号，所以以 "};" 或最后一个 "}" 作为结尾
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // For resultStatus={9000};memo={};result={x}, resultStatus ends at its "};" and gives
        // 9000; memo's "};" sits right at start and gives ""; result has no "};" after it, so the
        // last } is used and gives x.
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf('}');
        }
        // end < start means no closing brace follows the prefix, for example a string cut off
        // after key={, and the key is treated as absent.
        if (end < start) {
            return null;
        }
        return rawResult.substring(start, end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
