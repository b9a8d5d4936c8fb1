// Stand-in for the tpsharelogin share library (co.lujun.tpsharelogin), written from its caller
// (dialog/ShareDialogFragment): the result callbacks of a share.
package co.lujun.tpsharelogin.listener;

public interface ShareListener<T> {
    void onComplete(T result);

    void onError(String msg);

    void onCancel();
}
