// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment): what a QQ or Qzone (qzone 1) share sends. Setters chain.
package co.lujun.tpsharelogin.params;

public class QQShareParams {

    private int shareType;
    private int qzone;
    private String title;
    private String targetUrl;
    private String imageUrl;
    private String summary;

    public QQShareParams setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public QQShareParams setQzone(int qzone) {
        this.qzone = qzone;
        return this;
    }

    public QQShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public QQShareParams setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public QQShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public QQShareParams setSummary(String summary) {
        this.summary = summary;
        return this;
    }
}
