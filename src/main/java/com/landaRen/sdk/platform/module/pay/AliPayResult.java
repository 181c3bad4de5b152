package com.landaRen.sdk.platform.module.pay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: its resultStatus ("9000" paid, "6001" cancelled by the
 * user, anything else not paid or not known yet), result and memo.
 */
public class AliPayResult {
    private static final String SUCCESS = "9000";
    private static final String CANCEL = "6001";

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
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

    public boolean isSuccess() {
        return SUCCESS.equals(resultStatus);
    }

    public boolean isCancel() {
        return CANCEL.equals(resultStatus);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
