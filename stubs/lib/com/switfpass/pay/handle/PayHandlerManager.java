// Stand-in for the SwiftPass pay SDK (com.switfpass.pay), written from its caller (fragment/RechargeMethodFragment):
// keeps the handlers the app registers for the SDK's messages. The stand-in sends none.
package com.switfpass.pay.handle;

import android.os.Handler;
import android.util.SparseArray;

public class PayHandlerManager {

    private static final SparseArray<Handler> handlers = new SparseArray<>();

    public static void registerHandler(int what, Handler handler) {
        handlers.put(what, handler);
    }
}
