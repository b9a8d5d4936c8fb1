// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment). Share services are not rebuilt: share() reports through the listener that the
// QQ client is not available.
package co.lujun.tpsharelogin.platform.qq;

import android.app.Activity;

import co.lujun.tpsharelogin.listener.ShareListener;
import co.lujun.tpsharelogin.params.QQShareParams;

public class QQPlatform {

    private ShareListener<String> listener;

    public QQPlatform(Activity activity) {
    }

    public void setListener(ShareListener<String> listener) {
        this.listener = listener;
    }

    public void share(QQShareParams params) {
        if (listener != null) {
            listener.onError("QQ客户端不可用");
        }
    }
}
