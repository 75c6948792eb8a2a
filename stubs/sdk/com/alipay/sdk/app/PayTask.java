// Stand-in for Alipay's PayTask (a billing service, not rebuilt): only the members the app calls.
// It answers "cancelled by the user" (6001) unless a test's own call to setPaid(true) asks for one paid answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers paid (9000); the answer after it is unpaid again. */
    public static synchronized void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /** The payment of an order string: a map with resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean answerPaid;
        synchronized (PayTask.class) {
            answerPaid = paid;
            paid = false;
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", answerPaid ? "9000" : "6001");
        answer.put("result", answerPaid ? orderInfo : "");
        answer.put("memo", answerPaid ? "" : "用户取消");
        return answer;
    }
}
