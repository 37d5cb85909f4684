/*
 * Presents an order sheet for one book passed in the fragment arguments, lets the user apply a
 * coupon, then submits an order and follows the result through to an unlock or a payment.
 * onCreateView wires up the views, and initData builds the shared state: the Product that
 * describes the order, the user info, and the callbacks that chain the steps. A submitted order
 * reports to payCallback. For a free unlock, a delayed Handler message then fetches and stores the
 * user's permissions and opens the main screen. Otherwise the first returned order id is paid
 * through Alipay, and unlockCallback opens the success screen. A 60-second Handler countdown
 * blocks repeat submissions, and updateCallback offers to download and install an update through a
 * MyDialogFragment.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.activity.PaySuccessActivity;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.OrderBean;
import com.zalvafen.tv189.elipcomlib.beans.OutlinePermission;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UpdateBean;
import com.zalvafen.tv189.elipcomlib.beans.UserCouponsBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.request.payment.AlipayPaymentService;
import com.zalvafen.tv189.elipcomlib.request.payment.PaymentService;
import com.zalvafen.tv189.elipcomlib.request.pay.download.DownloadManager2;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.Md5Checker;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.utils.UrlUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipstudent.MainActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OrderDialog extends DialogFragment implements View.OnClickListener {

    protected static String TAG = OrderDialog.class.getSimpleName();

    private Button closeButton;
    private Button coupons1Button;
    private Button coupons2Button;
    private Button freeUnlockButton;

    private TextView bookNameView;
    private TextView bookPriceView;
    private TextView validTimeView;
    private TextView introduceView;
    private TextView couponsValidTimeView;
    private TextView reallyPriceRemindView;
    private TextView reallyPriceView;
    private TextView zfbView;
    private TextView weixinView;

    private RelativeLayout couponsLayout;
    private LinearLayout payLayout;//支付选项

    private Context context;
    private PermissionOrderService orderRequest;
    private UserInfoBean userInfo;
    /**
     * The order being built: resourceId is set in initData, the coupon price fields on coupon
     * clicks, and orderId once the order exists. The same object goes to both services and to the
     * success screen.
     */
    private Product product;
    private String resourceId;
    private BookBean book;
    /**
     * Entries 0 and 1 are read by the two coupon buttons, so the list must hold as many entries as
     * the tapped button needs.
     */
    private ArrayList<UserCouponsBean> coupons;//优惠券
    private boolean freeUnlock;
    /**
     * Amounts are in hundredths: 1990 is displayed as 19.90 and sent as the string "1990".
     */
    private int coupon1Value;//使用优惠券1后的实付价格
    private int coupon2Value;//使用优惠券2后的实付价格
    private PaymentService payTask;
    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private MyDialogFragment updateDialog;//更新的对话框
    private FragmentTransaction fragmentTransaction;
    private StatusCallback<UpdateBean> updateCallback;
    private StatusCallback<Response> payCallback;
    private DownloadManager2 downloadManager;//下载管理类
    private StatusCallback<Response> unlockCallback;

    private GoodsInfoBean goodsInfo;

    private int countdownSeconds;//倒计时  判断60s是否可以下单

    private boolean enabled = false;
    /**
     * Released by the message-2 countdown once countdownSeconds reaches 60.
     */
    private boolean canOrder = true;//如果在60s后可以进行下单操作，否则不能下单。

    /**
     * Created on the thread that builds the fragment and bound to its Looper, so both messages are
     * handled there. Message 1 fetches permissions after a free unlock; message 2 is one tick of
     * the order countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Uses fields set in initData, so message 1 is only meaningful after initData
                    // has run.
                    orderRequest.requestPermissions(userInfo.getUserId(), ElipApp.getInstance().getToken(), new HttpRequest.OnResponseListener() {

                        @Override
                        public void responseSuccess(Object obj) {
                            handlePermissions((ResponseInfo<ArrayList<PermissionBean>>) obj);
                        }

                        public void handlePermissions(ResponseInfo<ArrayList<PermissionBean>> responseInfo) {
                            // The permissions go to the application object. They are also saved as
                            // JSON, together with the MAC address, to a file keyed by that
                            // address, and then the main screen is opened.
                            ElipApp.getInstance().setPermissions(responseInfo.getInfo());
                            OutlinePermission outlinePermission = new OutlinePermission(responseInfo.getInfo(), getMacAddress4());
                            FileUtils3.saveToFile(getMacAddress4(), new Gson().toJson(outlinePermission), context);
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void responseError(Response response) {
                            // A failure only shows a toast, and the sheet stays open.
                            ToastUtils.showToast(context, response.getMsg());
                        }
                    });
                    break;
                case 2:
                    // Trace: submitOrder sets the count to 0 and sends one message. Each tick adds
                    // 1 and reschedules itself after 1 s, so after 60 ticks the value is 60, and
                    // the next tick, about 60 s after submission, allows ordering again.
                    if (countdownSeconds < 60) {
                        countdownSeconds++;
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        canOrder = true;
                    }
                    break;
            }
        };
    };

    /**
     * Reads the MAC address of the current Wi-Fi connection; context must already have been set by
     * initData.
     */
    private String getMacAddress4() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, and setCancelable(true) lets
        // the back key dismiss the sheet.
        setStyle(R.style.dialog, R.style.dialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initViews must run before initData, because initData writes
        // into bookNameView.
        View View = inflater.inflate(R.layout.order_dialog_layout, null, false);
        initViews(View);
        initData();
        return View;
    }

    private void initData() {
        // The context is the host activity. Every later step uses this field, so it stays null
        // until the view is created.
        context = getActivity();
        progressDialog = new ProgressDialog(context, R.style.dialog);
        // getArguments() must be non-null and must hold a BookBean under the key "Book", because
        // the next line reads its name.
        book = (BookBean) getArguments().get("Book");
        bookNameView.setText(String.format(getString(R.string.order_dialog_name_remind_buy), book.getBookName()));
        // This single transaction is committed later by updateDialog.show. A FragmentTransaction
        // can be committed only once, so the update prompt can be shown only once per sheet.
        fragmentTransaction = getFragmentManager().beginTransaction();
        // The order's resource id is the app's session key.
        resourceId = ElipApp.getInstance().getSessionKey();
        orderRequest = new PermissionOrderService();
        downloadManager = DownloadManager2.getInstance();
        product = new Product();
        product.setResourceId(resourceId);
        userInfo = TMInfoClient.newInstance(context).getUserInfo();
        // Turns an update result into a confirm/cancel prompt that names the latest version.
        // Confirming downloads from the bean's update URL, then installs the file from the local
        // path derived from that same URL.
        updateCallback = new StatusCallback<UpdateBean>() {
            @Override
            public void onStart(int tag) {

            }

            @Override
            public void onComplete(int tag, final UpdateBean bean) {
                final String version = bean.getLatestVersion();
                String content = String.format(context.getString(R.string.check_alipay_update), version);
                updateDialog = new MyDialogFragment(context);
                updateDialog
                        .setTitle(context.getString(R.string.upate_warning_title))
                        .setContent(content + "")
                        .addButton(1, context.getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading(getString(R.string.alipay_downloading), context);
                                downloadManager.download(new Listener<Void>() {
                                    @Override
                                    public void onSuccess(Void response) {
                                        handleDownloaded(response);
                                    }

                                    public void handleDownloaded(Void response) {
                                        dismissLoading();
                                        String path = UrlUtils.getLocalPath(bean.getUpdateUrl());
                                        downloadManager.install(path, context);
                                    }

                                    @Override
                                    public void onError(NetroidError error) {
                                        super.onError(error);
                                        dismissLoading();
                                        LogUtils.debug(error.getMessage());
                                        // The generic download-error toast appears only when the
                                        // error carries no message; otherwise the message is only
                                        // logged.
                                        if (TextUtils.isEmpty(error.getMessage())) {
                                            ToastUtils.showToast(context, context.getString(R.string.alipay_download_error), 0);
                                        }
                                    }

                                    @Override
                                    public void onProgressChange(long fileSize, long downloadedSize) {
                                        // Free space is checked against the full file size on
                                        // every progress report. If it is short, the download is
                                        // cancelled and the user is told.
                                        if (!Md5Checker.hasEnoughSpace(fileSize)) {
                                            downloadManager.cancel();
                                            ToastUtils.showToast(context, context.getString(R.string.sd_not_enough), 0);
                                        } else {
                                            showLoading(context.getString(R.string.alipay_downloading), context);
                                            super.onProgressChange(fileSize, downloadedSize);
                                        }
                                    }

                                }, bean.getUpdateUrl(), context);
                            }
                        }).addButton(2, context.getString(R.string.cancel), new View.OnClickListener() {
                    // Left empty because the MyDialogFragment button already dismisses the prompt
                    // before it calls this listener.
                    @Override
                    public void onClick(View v) {
                    }
                });
                updateDialog.show(fragmentTransaction, "update");
            }

            @Override
            public void onFailure(int statusCode, Response ex) {
            }

            @Override
            public void onCancel(int tag) {
            }
        };

        // Receives the result of requestOrders. Only status 19 is acted on; any other status is
        // ignored.
        payCallback = new StatusCallback<Response>() {

            @Override
            public void onStart(int tag) {
            }

            @Override
            public void onFailure(int statusCode, Response ex) {
                switch (statusCode) {
                    case 19:
                        // A toast appears only for error codes 1004 and 1005, but on every
                        // status-19 failure the progress dialog closes and the sheet is dismissed.
                        if (ex.getCode() == 1004 || ex.getCode() == 1005) {
                            ToastUtils.showToast(context, ex.getMsg());
                        }
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        dismiss();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onComplete(int statusCode, Response info) {
                switch (statusCode) {
                    case 19:
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // freeUnlock was set by the button that called submitOrder, and it chooses
                        // between the two follow-ups.
                        if (freeUnlock) {
                            ToastUtils.showToast(context, "解锁成功，2s后回到主页面即可使用");
                            // Message 1 fires 2 s later, matching the toast, and fetches
                            // permissions before opening the main screen.
                            handler.sendEmptyMessageDelayed(1, 2000);
                        } else {
                            ResponseInfo<ArrayList<OrderBean>> responseInfo = (ResponseInfo<ArrayList<OrderBean>>) info;
                            // The result is cast to an order list, and only its first order is
                            // paid.
                            product.setOrderId(responseInfo.getInfo().get(0).getOrderId());
                            payTask = new AlipayPaymentService();
                            // The payment reports to unlockCallback, which opens the success
                            // screen.
                            payTask.pay(context, 0, userInfo, product, unlockCallback, new BasicNameValuePair("", ""));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel(int tag) {
            }
        };

        // Only tag 17 leads anywhere. It opens PaySuccessActivity with goodsInfo, book and product
        // packed as Parcelables into a Bundle under the key "bundle".
        unlockCallback = new StatusCallback<Response>() {

            @Override
            public void onStart(int tag) {
            }

            @Override
            public void onComplete(int tag, Response response) {
                switch (tag) {
                    case 17:
                        Intent intent = new Intent(context, PaySuccessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("goodsInfoBean", goodsInfo);
                        bundle.putParcelable("mBook", book);
                        bundle.putParcelable("product", product);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Response response) {
            }

            @Override
            public void onCancel(int tag) {
            }
        };
    }

    /**
     * Looks up every view and sends the clicks of the buttons and the two payment labels to
     * onClick in this class.
     */
    private void initViews(View View) {
        closeButton = (Button) View.findViewById(R.id.close_btn);
        coupons1Button = (Button) View.findViewById(R.id.coupons_btn1);
        coupons2Button = (Button) View.findViewById(R.id.coupons_btn2);
        freeUnlockButton = (Button) View.findViewById(R.id.free_unlock_btn);
        bookNameView = (TextView) View.findViewById(R.id.bookname_tv);
        bookPriceView = (TextView) View.findViewById(R.id.bookprice_tv);
        validTimeView = (TextView) View.findViewById(R.id.valid_time_tv);
        introduceView = (TextView) View.findViewById(R.id.content_introduce_tv);
        couponsValidTimeView = (TextView) View.findViewById(R.id.coupons_valid_time_remind_tv);
        reallyPriceRemindView = (TextView) View.findViewById(R.id.really_price_remind_tv);
        reallyPriceView = (TextView) View.findViewById(R.id.really_price_tv);
        zfbView = (TextView) View.findViewById(R.id.zfb_tv);
        weixinView = (TextView) View.findViewById(R.id.weixin_tv);
        couponsLayout = (RelativeLayout) View.findViewById(R.id.coupons_layout);
        payLayout = (LinearLayout) View.findViewById(R.id.pay_layout);

        closeButton.setOnClickListener(this);
        coupons1Button.setOnClickListener(this);
        coupons2Button.setOnClickListener(this);
        freeUnlockButton.setOnClickListener(this);
        zfbView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.coupons_btn1:
                // Shows coupon 0's validity and the price after the coupon with two decimals (1990
                // gives 19.90). It also records that price, the coupon value and the coupon id on
                // the product for the next order.
                couponsValidTimeView.setText(String.format(getString(R.string.valid_time_remind), coupons.get(0).getValidityDateStr()));
                reallyPriceView.setText(String.format(getString(R.string.symbol), new DecimalFormat("0.00").format(coupon1Value * 0.01)));
                product.setRealPrice(coupon1Value + "");
                product.setUsedCoupons(coupons.get(0).getValue() + "");
                product.setUcId(coupons.get(0).getUcId());
                // A price of zero after the coupon means nothing is paid, so the pay options are
                // hidden and the free unlock button appears.
                if (coupon1Value == 0) {
                    //体会了优惠券，不需要再次支付，
                    showNoCouponPrice();
                } else {
                    showCouponPrice();
                }
                break;
            case R.id.coupons_btn2:
                // Works the same as the first coupon, using entry 1 and coupon2Value.
                couponsValidTimeView.setText(String.format(getString(R.string.valid_time_remind), coupons.get(1).getValidityDateStr()));
                reallyPriceView.setText(String.format(getString(R.string.symbol), new DecimalFormat("0.00").format(coupon2Value * 0.01)));
                product.setRealPrice(coupon2Value + "");
                product.setUsedCoupons(coupons.get(1).getValue() + "");
                product.setUcId(coupons.get(1).getUcId());
                if (coupon2Value == 0) {
                    showNoCouponPrice();
                } else {
                    showCouponPrice();
                }
                break;
            case R.id.free_unlock_btn:
                // In payCallback, freeUnlock decides whether a created order is followed by the
                // permission fetch or paid through Alipay.
                freeUnlock = true;
                submitOrder();
                break;
            case R.id.zfb_tv:
                freeUnlock = false;
                submitOrder();
                break;
        }

    }

    private void submitOrder() {
        // The lock is set before the request goes out, so a second tap during the request is
        // already refused.
        if (canOrder) {//如果可支付的话，在 60s内不能再次提交订单。
            countdownSeconds = 0;
            canOrder = false;
            handler.sendEmptyMessage(2);                    //开始倒计时
            if (freeUnlock) {
                // The progress dialog is closed by payCallback when a status-19 result arrives.
                progressDialog.show();
                orderRequest.requestOrders(context, 0, userInfo, product, payCallback, new BasicNameValuePair("", ""));
            } else {
                progressDialog.show();
                orderRequest.requestOrders(context, 0, userInfo, product, payCallback, new BasicNameValuePair("", ""));
            }
        } else {                  //要等到60s之后才可以提交订单
            // A refused tap resets the count and shows the order_remind toast instead of ordering.
            countdownSeconds = 0;
            handler.sendEmptyMessage(2);
            ToastUtils.showToast(context, getString(R.string.order_remind));
        }
    }

    /**
     * Shows the loading dialog only when isEnabled() returns true, and reuses one instance until
     * dismissLoading clears it.
     */
    private void showLoading(String message, Context context) {
        if (isEnabled()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.show(context, "", message);
            }
            loadingDialog.show();
        }
    }

    /**
     * Clearing the reference makes the next showLoading build a fresh dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Zero-price layout: payLayout is GONE, while the price views are INVISIBLE and so keep their
     * space. The free unlock button is shown.
     */
    private void showNoCouponPrice() {
        payLayout.setVisibility(View.GONE);
        couponsLayout.setVisibility(View.VISIBLE);
        reallyPriceRemindView.setVisibility(View.INVISIBLE);
        reallyPriceView.setVisibility(View.INVISIBLE);
        freeUnlockButton.setVisibility(View.VISIBLE);
    }

    /**
     * Paid layout, the reverse of showNoCouponPrice: the pay options and price are visible, and
     * free unlock is hidden.
     */
    private void showCouponPrice() {
        payLayout.setVisibility(View.VISIBLE);
        reallyPriceRemindView.setVisibility(View.VISIBLE);
        reallyPriceView.setVisibility(View.VISIBLE);
        freeUnlockButton.setVisibility(View.GONE);
        couponsLayout.setVisibility(View.VISIBLE);
    }
}
