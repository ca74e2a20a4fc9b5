/*
 * Stand-in for the payment SDK's checkout activity (Ping++), which can't be had here. No payment
 * channel is reachable, so it answers unpaid: RESULT_OK with pay_result "fail" (error_msg
 * "invalid_charge") when the charge it gets is not a charge, else "cancel". Only a test's own
 * call to setTestResult may make the next answer "success".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页：读取 charge，回答支付结果后关闭
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String sTestResult;

    /**
     * 仅供测试：下一次支付回答的 pay_result（如 "success"），用过一次即清除
     */
    public static void setTestResult(String payResult) {
        sTestResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String result;
        String errorMsg = "";
        try {
            JSONObject json = new JSONObject(charge == null ? "" : charge);
            if (!"charge".equals(json.optString("object")) || json.optString("id").isEmpty()) {
                throw new JSONException("not a charge");
            }
            if (PingppLog.DEBUG) {
                Log.d("PaymentActivity", "charge " + json.optString("id") + " channel " + json.optString("channel"));
            }
            result = "cancel";
        } catch (JSONException e) {
            result = "fail";
            errorMsg = "invalid_charge";
        }
        if (sTestResult != null) {
            result = sTestResult;
            errorMsg = "";
            sTestResult = null;
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", errorMsg);
        setResult(RESULT_OK, data);
        finish();
    }
}
