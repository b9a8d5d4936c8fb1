// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment). Share services are not rebuilt: share() reports through the listener that the
// Weibo client is not available.
package co.lujun.tpsharelogin.platform.weibo;

import android.app.Activity;

import co.lujun.tpsharelogin.listener.ShareListener;
import co.lujun.tpsharelogin.params.WeiboShareParams;

public class WeiboPlatform {

    private ShareListener<String> listener;

    public WeiboPlatform(Activity activity) {
    }

    public void setListener(ShareListener<String> listener) {
        this.listener = listener;
    }

    public void share(WeiboShareParams params) {
        if (listener != null) {
            listener.onError("微博客户端不可用");
        }
    }
}
