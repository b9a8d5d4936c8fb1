// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment): what a WeChat share sends (scene 0 = friend, 1 = moments). Setters chain.
package co.lujun.tpsharelogin.params;

public class WeChatShareParams {

    public enum ShareType {
        WebPage
    }

    private int scene;
    private String targetUrl;
    private String title;
    private String summary;
    private String imageUrl;
    private ShareType shareType;

    public WeChatShareParams setScene(int scene) {
        this.scene = scene;
        return this;
    }

    public WeChatShareParams setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public WeChatShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public WeChatShareParams setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public WeChatShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public WeChatShareParams setShareType(ShareType shareType) {
        this.shareType = shareType;
        return this;
    }
}
