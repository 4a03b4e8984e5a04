/*
 * Stand-in for the Ping++ payment screen: no payment is made here. It answers at once with
 * RESULT_OK and the extras pay_result / error_msg / extra_msg, then finishes. The answer is
 * "fail" (payment not available) unless a test has called setAnswerForTest before.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.charge";

    private static String answerForTest;

    /** For tests only: the pay_result the next payment answers (used once). */
    public static void setAnswerForTest(String payResult) {
        answerForTest = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = answerForTest != null ? answerForTest : "fail";
        answerForTest = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "fail".equals(result) ? "当前环境不提供支付功能" : "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
