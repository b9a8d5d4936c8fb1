/*
 * Lists the pay channels passed in through newInstance and creates an order on the server when one
 * is tapped. The server's reply is handed to one of four payment paths according to its provider
 * id. Those paths are an in-app SDK call, a cashier web page, an H5 plugin, and an external
 * activity whose result comes back through onActivityResult. A success can arrive through any of
 * three routes: the SDK callback, the activity result, or a local broadcast. All three end in the
 * same delayed toast and pop, and the shared handler's pending work is cleared in onDestroy.
 */
package com.evrelio.android.app.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.zaltedex.express.smc.ExpressSmcClientActivity;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.handle.PayHandlerManager;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.adapter.ChannelInfoAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.d.PaymentRequester;
import com.evrelio.android.app.d.RequestHandler;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioCreateOrder;
import com.evrelio.android.app.entity.ChannelInfoEntity;
import com.evrelio.android.app.entity.CreateOrderEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows the pay channels passed in by newInstance and creates an order when one is tapped, then
 * routes the server's reply to the matching payment path by provider id.
 */
public class RechargeMethodFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Grid that shows the channel list; its item clicks are handled by this fragment.
     */
    private GridView channelGrid;
    private ChannelInfoAdapter adapter;
    /**
     * Recharge id, price and user id come only from the argument bundle; a missing key or a
     * missing bundle leaves them at 0.
     */
    private int rechargeId;
    private int payPrice;
    private int userId;
    /**
     * Channel list read from the arguments and prepended into the adapter once, in initViews.
     */
    private ArrayList<ChannelInfoEntity> channelInfos;

    /**
     * Used for the delayed success step and also registered with PayHandlerManager; its callbacks
     * are removed in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view exists, so the fields are already set by the time
        // initViews fills the adapter.
        readArguments();

        // Each action is the package name plus a fixed suffix, which is also how payResultReceiver
        // builds the actions it compares against.
        String packageName = EvrelioApplication.getInstance().getPackageName();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(packageName + "_PAYMENT_WECHAT_SUCCESS");
        intentFilter.addAction(packageName + "_PAYMENT_WECHAT_CANCLE");
        intentFilter.addAction(packageName + "_PAYMENT_WECHAT_FAIL");
        // Registered against the application context so it keeps listening until onDestroy
        // unregisters it, not just while the view exists.
        LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).registerReceiver(payResultReceiver, intentFilter);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrelio_frag_recharge_method, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceSate) {
        super.onViewCreated(view, savedInstanceSate);
        initViews();
        // Gives the payment plugin this fragment's handler under key 9; this happens only after
        // the views are set up.
        PayHandlerManager.registerHandler(9, handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CommonUtils.isNotNull(payResultReceiver))
            LocalBroadcastManager.getInstance(EvrelioApplication.getInstance()).unregisterReceiver(payResultReceiver);
        // Drops any pending scheduleRechargeSuccess runnable so it cannot toast or pop after the
        // fragment is destroyed.
        if (CommonUtils.isNotNull(handler))
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onResponseSuccess(int requestCode, String response, Object... errorResponse) {
        Log.i(TAG, "onResponseSuccess: " + response);
        // Parsing happens before super is called, so the progress dialog is already dismissed by
        // the time the base class handles the reply.
        handleOrderResponse(response);
        return super.onResponseSuccess(requestCode, response, errorResponse);
    }

    @Override
    public boolean onResponseError(int requestCode, String errorInfo, VolleyError error, Object... errorResponse) {
        // Closes the dialog that createOrder opened, so a failed request does not leave it
        // showing.
        dismissProgressDialog();
        return super.onResponseError(requestCode, errorInfo, error, errorResponse);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelInfoEntity entity = adapter.getItem(position);
        if (CommonUtils.isNotNull(entity)) {
            // A price of 0 means the recharge id is the thing being bought: for example payPrice 0
            // and rechargeId 3 give createOrder(0, 3, ...), while payPrice 50 gives createOrder(1,
            // 50, ...).
            if (payPrice == 0) {
                requestCreateOrderTask(0, rechargeId, entity.getChannelType(), entity.getChannelID(), userId);
            } else {
                requestCreateOrderTask(1, payPrice, entity.getChannelType(), entity.getChannelID(), userId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is the one payWithSmcpay starts with; any other result code, such as a
        // plain back press, is ignored.
        if (requestCode == 1001 && resultCode == 1002) {
            String returnValue = data.getStringExtra("returnValue");
            Log.i(TAG, "onActivityResult: " + returnValue);
            // Paid goes to the shared success path, failed shows the fail toast, and any other
            // status, including a null one, is treated as cancelled.
            if (com.zaltedex.express.smc.model.TransStatus.isPaid(returnValue)) {
                scheduleRechargeSuccess();
            } else if (com.zaltedex.express.smc.model.TransStatus.isFailed(returnValue)) {
                showShortToast(getString(R.string.evrelio_toast_recharge_fail));
            } else {
                showShortToast(getString(R.string.evrelio_toast_recharge_cancle));
            }
        }
    }

    private void initViews() {
        channelGrid = findView(R.id.evrelio_gv_recharge_method_list);
        adapter = new ChannelInfoAdapter(EvrelioApplication.getInstance());
        channelGrid.setAdapter(adapter);
        // Null or empty channelInfos leaves the grid empty; the adapter is built on the
        // application context, not the activity.
        adapter.prependItems(channelInfos);
        channelGrid.setOnItemClickListener(this);
    }

    /**
     * Keys must match the ones newInstance writes; getInt returns 0 for a missing key, which
     * onItemClick then reads as "no price".
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (CommonUtils.isNotNull(arguments)) {
            rechargeId = arguments.getInt("KEY_RECHARGE_ID");
            payPrice = arguments.getInt("KEY_PAY_PRICE");
            userId = arguments.getInt("KEY_USER_ID");
            channelInfos = arguments.getParcelableArrayList("KEY_PAY_CHANNEL_INFO");
        }
    }

    /* 解析订单响应 */
    private void handleOrderResponse(String response) {
        // Dismissed first so that every result code, including the ones that only toast or do
        // nothing, closes the dialog that createOrder opened.
        dismissProgressDialog();

        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
        // CreateOrderEntity for the data field rather than a plain map.
        Type type = new TypeToken<BaseEntity<CreateOrderEntity>>() {
        }.getType();
        BaseEntity<CreateOrderEntity> baseEntity = JsonUtils.fromJson(response, type);
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();

        // Only "PayBank" carries pay data; every other code just shows its message. "PayMessage"
        // shows nothing.
        if ("PayBank".equals(resultCode)) {
            CreateOrderEntity entity = baseEntity.getData();
            if (CommonUtils.isNotNull(entity)) {
                int providerId = entity.getProviderID();
                // Provider ids 1, 4, 5 and 6 each have a payment path; any other id is dropped
                // without a message.
                switch (providerId) {
                    case 1:
                        payWithSdk(entity);
                        break;

                    case 4:
                        payWithCashier(entity);
                        break;

                    case 5:
                        payWithUnifiedH5(entity);
                        break;

                    case 6:
                        payWithSmcpay(entity);
                        break;

                    default:
                        break;
                }
            }
        } else if ("PayMessage".equals(resultCode)) {
        } else if ("PayError".equals(resultCode)) {
            showShortToast(resultMessage, resultCode);
        } else if ("ReLogin".equals(resultCode)) {
            showShortToast(resultMessage, resultCode);
        } else {
            showShortToast(resultMessage, resultCode);
        }
    }

    /* 使用SDK支付 */
    private void payWithSdk(CreateOrderEntity entity) {
        // For provider 1 the pay data must be a JSON string; an empty string does nothing and
        // shows no dialog.
        String payData = (String) entity.getPayData();
        if (CommonUtils.isNotEmpty(payData)) {
            // Every dialog opened here is dismissed by one of the two callbacks below.
            showProgressDialog();
            new PaymentRequester().pay(mActivity, payData, new RequestHandler() {
                @Override
                public void handle(String method, String response) {
                    dismissProgressDialog();
                    // The text shown is everything before the first "(", or the whole response
                    // when it has none.
                    int end = response.indexOf("(");
                    showShortToast(end < 0 ? response : response.substring(0, end));
                }

                @Override
                public void execute() {
                    // This callback is the SDK's success route; it uses the same delayed toast and
                    // pop as the other success routes.
                    dismissProgressDialog();
                    scheduleRechargeSuccess();
                }
            });
        }
    }

    /* 收银台支付 */
    private void payWithCashier(CreateOrderEntity entity) {
        // For provider 4 the pay data is a URL, which opens in a WebFragment under a fixed title.
        String url = (String) entity.getPayData();
        if (CommonUtils.isNotEmpty(url))
            start(WebFragment.newInstance("收银台", url));
    }

    /* 使用威富通h5支付 */
    private void payWithUnifiedH5(CreateOrderEntity entity) {
        // For providers 5 and 6 the pay data arrives as a JSON object, which Gson yields as a
        // LinkedTreeMap, so the string values are read by key.
        LinkedTreeMap<String, String> payData = (LinkedTreeMap<String, String>) entity.getPayData();
        if (CommonUtils.isNotEmpty(payData)) {
            RequestMsg requestMsg = new RequestMsg();
            // The TokenID and Services entries of the reply become the request's token id and
            // trade type.
            requestMsg.setTokenId(payData.get("TokenID"));
            requestMsg.setTradeType(payData.get("Services"));
            PayPlugin.unifiedH5Pay(mActivity, requestMsg);
        }
    }

    /* 使用SMC快捷支付 */
    private void payWithSmcpay(CreateOrderEntity entity) {
        LinkedTreeMap<String, String> payData = (LinkedTreeMap<String, String>) entity.getPayData();
        if (CommonUtils.isNotEmpty(payData)) {
            // Copies seventeen named fields one to one from the reply into the JSON string the
            // activity expects; a key absent from the reply gives null, and JSONObject.put then
            // leaves that key out.
            JSONObject orderInfo = new JSONObject();
            try {
                orderInfo.put("signMsg", payData.get("signMsg"));//签名
                orderInfo.put("outMemberRegistIP", payData.get("outMemberRegistIP"));
                orderInfo.put("outMemberMobile", payData.get("outMemberMobile"));//会员手机号
                orderInfo.put("outMemberVerifyStatus", payData.get("outMemberVerifyStatus"));
                orderInfo.put("merchantNo", payData.get("merchantNo"));//商户号
                orderInfo.put("merchantOrderNo", payData.get("merchantOrderNo"));//商户订单号
                orderInfo.put("outMemberId", payData.get("outMemberId"));//会员编号
                orderInfo.put("outMemberName", payData.get("outMemberName"));//会员姓名
                orderInfo.put("outMemberRegistTime", payData.get("outMemberRegistTime"));
                orderInfo.put("notifyUrl", payData.get("notifyUrl"));//通知url
                orderInfo.put("userIP", payData.get("userIP"));//用户ip
                orderInfo.put("amount", payData.get("amount"));//交易金额
                orderInfo.put("signType", payData.get("signType"));//签名方式
                orderInfo.put("charset", payData.get("charset"));//字符编码
                orderInfo.put("productName", payData.get("productName"));//商品名称
                orderInfo.put("currency", payData.get("currency"));//币种
                orderInfo.put("requestTime", payData.get("requestTime"));//请求时间
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "payForSmcpay: " + orderInfo.toString());

            Intent intent = new Intent();
            intent.putExtra("orderInfo", orderInfo.toString());
            intent.putExtra("stage", com.zaltedex.express.smc.model.Environment2.PROD.toString());
            intent.putExtra("isDebug", true);
            intent.setClass(mActivity, ExpressSmcClientActivity.class);
            // Request code 1001 ties this launch to the check in onActivityResult.
            startActivityForResult(intent, 1001);
        }
    }

    /*-------------------------------- Permission ------------------------------*/

    @AfterPermissionGranted(120)
    private void requestCreateOrderTask(int payType, int payAmount, int providerType, int providerId, int userId) {
        // The order is created only when READ_PHONE_STATE is held; otherwise the permission is
        // requested under code 120, the same code as the annotation.
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(), perms)) {
            createOrder(payType, payAmount, providerType, providerId, userId);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.evrelio_permission_read_phone_state), 120, perms);
        }
    }

    /*-------------------------------- Request ---------------------------------*/

    private void createOrder(int payType, int payAmount, int providerType, int providerId, int userId) {
        // The dialog stays up until handleOrderResponse or onResponseError dismisses it; this
        // fragment is the response listener for both.
        showProgressDialog();
        new DataRequestCreator().setRequest(new EvrelioCreateOrder(payType, payAmount, providerType, providerId, userId))
                .setResponseListener(this).commit();
    }

    private void scheduleRechargeSuccess() {
        if (CommonUtils.isNotNull(handler)) {
            // The 500 ms delay runs on the shared handler, so onDestroy's
            // removeCallbacksAndMessages cancels the toast and pop if the fragment goes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShortToast("充值成功");
                    pop();
                }
            }, 500);
        }
    }

    /**
     * The receiver is a field initializer, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success, fail and cancel map to the same three outcomes as onActivityResult; any
            // other action is ignored.
            if (!CommonUtils.isNull(intent)) {
                String action = intent.getAction();
                if (EvrelioApplication.getInstance().getPackageName()
                        .concat("_PAYMENT_WECHAT_SUCCESS").equals(action)) {
                    scheduleRechargeSuccess();
                } else if (EvrelioApplication.getInstance().getPackageName()
                        .concat("_PAYMENT_WECHAT_FAIL").equals(action)) {
                    showShortToast(getString(R.string.evrelio_toast_recharge_fail));
                } else if (EvrelioApplication.getInstance().getPackageName()
                        .concat("_PAYMENT_WECHAT_CANCLE").equals(action)) {
                    showShortToast(getString(R.string.evrelio_toast_recharge_cancle));
                }
            }
        }
    };

    /**
     * Puts the four values under the keys that readArguments reads back; the channel list has to
     * be parcelable to survive in the bundle.
     */
    public static RechargeMethodFragment newInstance(int rechargeId, int payPrice, ArrayList<ChannelInfoEntity>
            entities, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_RECHARGE_ID", rechargeId);
        bundle.putInt("KEY_PAY_PRICE", payPrice);
        bundle.putInt("KEY_USER_ID", userId);
        bundle.putParcelableArrayList("KEY_PAY_CHANNEL_INFO", entities);
        RechargeMethodFragment fragment = new RechargeMethodFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String setPagerTitle() {
        // Writes the fixed recharge-method title into the title view if the layout has one, then
        // returns whatever the base class returns.
        TextView titleTextView = findView(R.id.title_tex);
        if (titleTextView != null) {
            titleTextView.setText(getString(R.string.evrelio_title_recharge_method));
        }
        return super.setPagerTitle();
    }

    @Override
    public void setPagerBack() {
        // The back button is wired only when the layout contains it.
        RelativeLayout backLayout = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backLayout)) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        // With no fragment below this one, the host is finished instead of popping to nothing.
        if (CommonUtils.isNull(getPreFragment())) {
            finish();
        } else {
            pop();
        }
    }
}
