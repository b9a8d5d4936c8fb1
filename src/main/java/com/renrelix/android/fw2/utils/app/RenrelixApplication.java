/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null until
 * onCreate has run.
 */
package com.renrelix.android.fw2.utils.app;

import android.app.Application;

/**
 * 框架的Application基类，框架工具类（PrefsHelper、ToastUtils、ResourceUtils）从这里取Context
 */
public class RenrelixApplication extends Application {

    private static RenrelixApplication instance;

    public static RenrelixApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
