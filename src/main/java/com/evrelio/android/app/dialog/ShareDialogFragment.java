/*
 * Shows a bottom sheet of share targets and sends a fixed web-page link, with a title, description
 * and thumbnail taken from the fragment arguments, to WeChat chat or Moments, Weibo, QQ or Qzone.
 * onCreate reads the arguments once into fields, initEvents wires every option to onClick, and
 * onClick closes the sheet before handing off to a per-target method. Each target method first
 * checks that the target app is installed and shows a toast if it is not; otherwise it builds that
 * library's share params from the shared fields, attaches a ShareListener and calls share.
 */
package com.evrelio.android.app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import co.lujun.tpsharelogin.params.WeChatShareParams;
import co.lujun.tpsharelogin.params.QQShareParams;
import co.lujun.tpsharelogin.params.WeiboShareParams;
import co.lujun.tpsharelogin.platform.weibo.WeiboPlatform;
import co.lujun.tpsharelogin.platform.weixin.WeChatPlatform;
import co.lujun.tpsharelogin.platform.qq.QQPlatform;
import co.lujun.tpsharelogin.listener.ShareListener;

import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.PackageUtils;
import com.renrelix.android.fw2.utils.ToastUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.helper.UMengHelper;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    //分享Bundle参数
    private static final String KEY_SHARE_TITLE = "KEY_SHARE_TITLE";
    /**
     * Together with KEY_SHARE_TITLE, these are the only argument keys obtainParams reads, so
     * values stored under any other key never reach the share params.
     */
    private static final String KEY_SHARE_DESC = "KEY_SHARE_DESC";
    private static final String KEY_SHARE_IMAGE_URL = "KEY_SHARE_IMAGE_URL";
    /**
     * Filled by obtainParams in onCreate; when no arguments were set they stay null and are passed
     * to every share params object as null.
     */
    private String mShareTitle;
    private String mShareDesc;
    private String mShareImageUrl;
    /**
     * Target link for every share; unlike the other three fields it is never read from the
     * arguments, so all targets point at this same page.
     */
    private String mShareUrl = "http://www.game-portal.example/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments in onCreate fills the fields before the user can pick a target.
        obtainParams();
    }

    @Override
    protected int obtainCreateViewID() {
        return R.layout.dialog_share;
    }

    @Override
    protected void initViews(View contentView) {
    }

    @Override
    protected void initEvents(View contentView) {
        // Every option, cancel included, routes to onClick; cancel has no case there and is
        // handled only by the dismiss at its top.
        findView(R.id.txv_share_cancle).setOnClickListener(this);
        findView(R.id.txv_share_to_wechat).setOnClickListener(this);
        findView(R.id.txv_share_to_wechat_friend).setOnClickListener(this);
        findView(R.id.txv_share_to_wechat_sina).setOnClickListener(this);
        findView(R.id.txv_share_to_qq).setOnClickListener(this);
        findView(R.id.txv_share_for_qzone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the sheet on every click, before any share starts or any
        // not-installed toast appears.
        dismiss();
        switch (v.getId()) {
            case R.id.txv_share_to_wechat://微信好友
                // Each logged choice sends the same event type and name, differing only in the
                // parameter resource.
                UMengHelper.umengEvent(
                        R.string.event_type_mine_share, R.string.event_name_mine_share, R.string.event_parameter_WX
                );
                shareToWeChat(0);
                break;
            case R.id.txv_share_to_wechat_friend://微信朋友圈
                UMengHelper.umengEvent(
                        R.string.event_type_mine_share, R.string.event_name_mine_share, R.string.event_parameter_PYQ
                );
                shareToWeChat(1);
                break;
            case R.id.txv_share_to_wechat_sina://新浪微博
                UMengHelper.umengEvent(
                        R.string.event_type_mine_share, R.string.event_name_mine_share, R.string.event_parameter_WB
                );
                shareToSina();
                break;
            case R.id.txv_share_to_qq://qq好友
                UMengHelper.umengEvent(
                        R.string.event_type_mine_share, R.string.event_name_mine_share, R.string.event_parameter_QQ
                );
                shareToQQ();
                break;
            case R.id.txv_share_for_qzone://qq空间
                shareToQzone();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        // Colour 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // Reads the screen width from the hosting activity, so the fragment must be attached;
        // assigning it to lp.width makes the sheet span the whole screen at the bottom.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;// 获取屏幕的宽度

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimShare);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 分享一个页面到微信,
     *
     * @param shareScene 分享场景：0-微信好友；其它-朋友圈
     */
    private void shareToWeChat(final int shareScene) {
        // Checks through the app-wide WeChat API object rather than a package lookup as the other
        // targets do; when WeChat is absent a toast is shown and no share is attempted.
        if (!EvrelioApplication.getInstance().getWxApi().isWXAppInstalled()) {
            ToastUtils.showLong("未安装微信");
            dismiss();
            return;
        }

        String shareTitle = mShareTitle;            //分享标题
        String shareDesc = mShareDesc;              //分享备注
        String shareImgurl = mShareImageUrl;        //分享缩略图
        String shareTargetUrl = mShareUrl;          //分享链接地址
        //微信
        WeChatPlatform wechatPlatform = new WeChatPlatform(EvrelioApplication.getInstance());
        // Success and failure each get a toast, while a cancel goes to showShareCancle.
        wechatPlatform.setListener(new ShareListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showLong("分享成功");
            }

            @Override
            public void onError(String s) {
                ToastUtils.showLong("分享失败");
            }

            @Override
            public void onCancel() {
                showShareCancle();
            }
        });
        //微信分享参数
        WeChatShareParams weChatShareParams = new WeChatShareParams();

        // Normalises the scene: onClick passes 0 for chat and 1 for Moments, and any other nonzero
        // value would also become 1. Example: the Moments button calls shareToWeChat(1), which
        // yields setScene(1).
        weChatShareParams.setScene(shareScene == 0 ? 0 : 1)
                .setTargetUrl(shareTargetUrl)
                .setTitle(shareTitle)
                .setSummary(shareDesc)
                .setImageUrl(shareImgurl)
                .setShareType(WeChatShareParams.ShareType.WebPage);

        wechatPlatform.share(weChatShareParams);
    }

    /**
     * 分享到QQ好友
     */
    private void shareToQQ() {
        // Checks for the installed app by package name; this path does not dismiss again and
        // relies on the dismiss in onClick.
        boolean isInstallQQ = PackageUtils.isPackageInstalled(EvrelioApplication.getInstance(), "com.tencent.mobileqq");
        if (!isInstallQQ) {
            Toast.makeText(EvrelioApplication.getInstance(), getString(R.string.toast_uninstall_qq), Toast.LENGTH_LONG).show();
        } else {
            //QQ
            QQPlatform qqPlatform = new QQPlatform(getActivity());

            //QQ分享参数
            QQShareParams qqShareParams = new QQShareParams();
            // Carries the same four fields as the WeChat share; it differs from shareToQzone only
            // in lacking setQzone(1).
            qqShareParams.setShareType(1)
                    .setTitle(mShareTitle)                         //标题
                    .setTargetUrl(mShareUrl)                       //目标链接
                    .setImageUrl(mShareImageUrl)                   //图片链接
                    .setSummary(mShareDesc);                       //摘要

            qqPlatform.setListener(new ShareListener<String>() {
                @Override
                public void onCancel() {
                    showShareCancle();
                }

                @Override
                public void onComplete(String s) {
                    // The result text, not the callback, decides the outcome: a completion whose
                    // text contains onCancel goes to showShareCancle, and any other text goes to
                    // showShareSuccess.
                    if (s.contains("onCancel")) {
                        showShareCancle();
                    } else {
                        showShareSuccess();
                    }
                }

                @Override
                public void onError(String s) {
                }
            });
            qqPlatform.share(qqShareParams);
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQzone() {
        boolean isInstallQQ = PackageUtils.isPackageInstalled(EvrelioApplication.getInstance(), "com.tencent.mobileqq");
        if (!isInstallQQ) {
            Toast.makeText(EvrelioApplication.getInstance(), getString(R.string.toast_uninstall_qq), Toast.LENGTH_LONG).show();
        } else {
            //QQ
            QQPlatform qqPlatform = new QQPlatform(getActivity());

            //QQ分享参数
            QQShareParams qqShareParams = new QQShareParams();
            // setQzone(1) is the only difference from shareToQQ, sending the same web-page share
            // to Qzone.
            qqShareParams.setShareType(1)
                    .setQzone(1)
                    .setTitle(mShareTitle)                         //标题
                    .setTargetUrl(mShareUrl)                       //目标链接
                    .setImageUrl(mShareImageUrl)                   //图片链接
                    .setSummary(mShareDesc);                       //摘要

            qqPlatform.setListener(new ShareListener<String>() {
                @Override
                public void onCancel() {
                    showShareCancle();
                }

                @Override
                public void onComplete(String s) {
                    if (s.contains("onCancel")) {
                        showShareCancle();
                    } else {
                        showShareSuccess();
                    }
                }

                @Override
                public void onError(String s) {
                }
            });
            qqPlatform.share(qqShareParams);
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareToSina() {
        boolean isInstallSina = PackageUtils.isPackageInstalled(EvrelioApplication.getInstance(), "com.sina.weibo");
        if (!isInstallSina) {
            Toast.makeText(EvrelioApplication.getInstance(), getString(R.string.toast_uninstall_sina), Toast.LENGTH_LONG).show();
        } else {
            WeiboPlatform weiboPlatform = new WeiboPlatform(getActivity());

            //新浪分享参数
            WeiboShareParams weiboShareParams = new WeiboShareParams();
            // Sends the same link, thumbnail, title and description as the other targets, with
            // empty body text.
            weiboShareParams.setShareType(3)
                    .setFlags(101)
                    .setMode(1)      //设置分享方式
                    .setText("")
                    .setTargetUrl(mShareUrl)
                    .setImageUrl(mShareImageUrl)
                    .setTitle(mShareTitle)
                    .setSummary(mShareDesc);

            weiboPlatform.setListener(new ShareListener<String>() {
                @Override
                public void onCancel() {
                    // Unlike the other targets, a cancel here shows a toast directly instead of
                    // calling showShareCancle.
                    Toast.makeText(EvrelioApplication.getInstance(), "取消:onCancel", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete(String s) {
                    // The cancel test runs first, so text containing both words counts as a
                    // cancel, and text containing neither triggers nothing. Example: "share
                    // success" reaches showShareSuccess.
                    if (s.contains("cancel")) {
                        showShareCancle();
                    } else if (s.contains("success")) {
                        showShareSuccess();
                    }
                }

                @Override
                public void onError(String s) {
                }
            });

            weiboPlatform.share(weiboShareParams);
        }
    }

    private void showShareSuccess() {
        //TODO...分享成功
    }

    private void showShareCancle() {
        //TODO...分享取消
    }

    private void obtainParams() {
        // getArguments is null when the fragment was created without arguments; the isNull guard
        // then leaves all three fields null.
        Bundle bundle = getArguments();
        if (!CommonUtils.isNull(bundle)) {
            mShareTitle = bundle.getString(KEY_SHARE_TITLE);
            mShareDesc = bundle.getString(KEY_SHARE_DESC);
            mShareImageUrl = bundle.getString(KEY_SHARE_IMAGE_URL);
        }
    }

}
