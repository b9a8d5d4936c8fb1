// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment): what a Weibo share sends. Setters chain.
package co.lujun.tpsharelogin.params;

/**
 * Collects the Weibo share settings through chained setters that store each value and return this.
 */
public class WeiboShareParams {

    private int shareType;
    private int flags;
    private int mode;
    private String text;
    private String targetUrl;
    private String imageUrl;
    private String title;
    private String summary;

    public WeiboShareParams setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public WeiboShareParams setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public WeiboShareParams setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public WeiboShareParams setText(String text) {
        this.text = text;
        return this;
    }

    public WeiboShareParams setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public WeiboShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public WeiboShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public WeiboShareParams setSummary(String summary) {
        this.summary = summary;
        return this;
    }
}
