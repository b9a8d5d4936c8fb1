/*
 * Application subclass whose onCreate loads AppConfig, configures Fresco, creates and registers
 * the WeChat API object, and then calls DownloadFacade.startDownloads, in that order.
 */
package com.evrelio.android.app;

import android.content.Context;

import com.evrelio.android.app.core.DownloadFacade;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.renrelix.android.fw2.utils.app.RenrelixApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * app的Application：全局Context，初始化Fresco，注册微信API
 */
public class EvrelioApplication extends RenrelixApplication {

    /**
     * 微信开放平台的AppID（源码中没有给出，此处为占位设置）
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    private IWXAPI wxApi;

    /**
     * Casts the instance held by RenrelixApplication, which works only while this class is the
     * declared Application.
     */
    public static EvrelioApplication getInstance() {
        return (EvrelioApplication) RenrelixApplication.getInstance();
    }

    public static Context getAppContext() {
        return getInstance();
    }

    /**
     * Null until onCreate has run.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first so the download startup and any request built afterwards see settings from
        // the config file rather than the defaults.
        AppConfig.load();
        // Image bytes stay in Java buffers: Fresco's native memory needs libraries this host lacks
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        DownloadFacade.getInstance(this).startDownloads();
    }
}
