// Stand-in for the SwiftPass pay SDK (com.switfpass.pay), written from its callers (fragment/RechargeMethodFragment
// starts the payment; activity/MainFragmentActivity.onActivityResult reads the String extra "resultCode", "success"
// or "NOTPAY"). Billing is not rebuilt: the payment screen closes at once answering "NOTPAY" (not paid). Only a
// test's own call to setPaidForTest(true) makes it answer "success".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin extends Activity {

    /** Request code of the payment screen started for result on the caller's activity. */
    public static final int REQUEST_CODE = 0x5001;

    private static boolean paidForTest;

    /** For tests only: true makes the payment screen answer "success". */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Opens the payment screen; its answer comes back to activity.onActivityResult. */
    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        // msg is ignored here, so no token or trade type reaches the screen; the SDK's H5 payment
        // is made with them.
        activity.startActivityForResult(new Intent(activity, PayPlugin.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("resultCode", paidForTest ? "success" : "NOTPAY");
        setResult(RESULT_OK, result);
        finish();
    }
}
