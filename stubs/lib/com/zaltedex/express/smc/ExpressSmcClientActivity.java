// Stand-in for the SMC quick-pay SDK's payment activity (com.zaltedex.express.smc.ExpressSmcClientActivity), written
// from its caller (fragment/RechargeMethodFragment starts it for result 1001 with extras "orderInfo", "stage" and
// "isDebug", and reads result code 1002 with the String extra "returnValue", a JSON whose "transStatus" the project's
// smc/model/TransStatus reads; d/PaymentRequester calls pay(orderInfo) directly). Billing is not rebuilt: the activity
// closes at once (and pay answers) with transStatus "02"
// (TransStatus.FAIL, not paid). Only a test's own call to setPaidForTest(true) makes it answer "01" (SUCC).
package com.zaltedex.express.smc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressSmcClientActivity extends Activity {

    public static final int RESULT_CODE = 1002;

    private static boolean paidForTest;

    /** For tests only: true makes the activity answer transStatus "01" (paid). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * The SDK's direct pay call (d/PaymentRequester hands it an order's pay data): the same answer the
     * activity returns.
     */
    public static String pay(String orderInfo) {
        // orderInfo is ignored here: the answer depends only on paidForTest, never on the order.
        JSONObject returnValue = new JSONObject();
        try {
            returnValue.put("transStatus", paidForTest ? "01" : "02");
        } catch (JSONException e) {
            // put with a non-null key and a String value does not throw
        }
        return returnValue.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("returnValue", pay(getIntent().getStringExtra("orderInfo")));
        setResult(RESULT_CODE, result);
        finish();
    }
}
