// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment). Share services are not rebuilt: share() reports through the listener that the
// WeChat client is not available.
package co.lujun.tpsharelogin.platform.weixin;

import android.content.Context;

import co.lujun.tpsharelogin.listener.ShareListener;
import co.lujun.tpsharelogin.params.WeChatShareParams;

public class WeChatPlatform {

    private ShareListener<String> listener;

    public WeChatPlatform(Context context) {
    }

    public void setListener(ShareListener<String> listener) {
        this.listener = listener;
    }

    public void share(WeChatShareParams params) {
        if (listener != null) {
            listener.onError("微信客户端不可用");
        }
    }
}
