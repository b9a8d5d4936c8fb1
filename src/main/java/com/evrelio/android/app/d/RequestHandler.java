/*
 * Abstract handler: handle receives key-value pairs, execute runs, and onPrepare does nothing by
 * default.
 */
package com.evrelio.android.app.d;

public abstract class RequestHandler {

    public abstract void handle(String key, String value);

    public abstract void execute();

    public void onPrepare() {
    }

}
