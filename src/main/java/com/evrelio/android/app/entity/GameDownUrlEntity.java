/*
 * Wraps one game download address, which is null until setDownUrl is called.
 */
package com.evrelio.android.app.entity;

public class GameDownUrlEntity {
    /**
     * 游戏下载的地址
     */
    private String DownUrl;
    public String getDownUrl(){
        return this.DownUrl;
    }
    public void setDownUrl(String value){
        this.DownUrl = value;
    }
}
