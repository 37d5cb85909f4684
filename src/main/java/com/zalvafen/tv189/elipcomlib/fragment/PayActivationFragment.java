/*
 * Shows a purchase screen for one product and runs its payment. The arguments bundle supplies the
 * goods and the product, and the view shows the product's name, price and validity. The activation
 * button first requests an order, then passes the returned order id to AlipayPaymentService. The
 * payment result reaches handlePayResult through the shared responseListener. That method
 * refreshes the user's permissions, stores them in the app and through FileUtils3, and then either
 * returns RESULT_OK to the host or, after three seconds, looks up the purchased books and opens
 * them.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.activity.BookManagerActivity2;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.OrderBean;
import com.zalvafen.tv189.elipcomlib.beans.OutlinePermission;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.zalvafen.tv189.elipcomlib.request.payment.AlipayPaymentService;
import com.zalvafen.tv189.elipcomlib.e.resource.ResourceApi;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.NetworkUtils;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.GoodResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class PayActivationFragment extends BaseFragment implements View.OnClickListener {
    private ResourceApi bookService;
    private PermissionOrderService orderService;
    private Activity activity;
    /**
     * Shared by the payment call so that both success and failure end in handlePayResult; it is
     * built in onCreate and stays null before that.
     */
    private StatusCallback<Response> responseListener;
    private UserInfoBean userInfo;
    private ImageView closeImage;
    private Button cancelButton;
    private Button activationButton;
    /**
     * Supplies the displayed name, cover image and the goods id that openPurchasedBooks later
     * looks up.
     */
    private GoodsInfo.GoodsInfoData goodsInfo;
    /**
     * Mutable order record that this fragment fills with the goods name, a default description and
     * the order id before pay() reads it.
     */
    private Product product;
    private ImageView bookImage;
    /**
     * Replaced on each showLoading and dismissed by hideLoading; it is null until the first dialog
     * is built.
     */
    private LoadingDialog progressDialog;
    /**
     * Checked after a successful payment: the value "1" finishes the host with RESULT_OK, while
     * null or any other value takes the delayed purchased-books path.
     */
    private String isClickRead;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry goodsInfoData and payProduct, because onCreateView dereferences
        // both without a null check.
        Bundle bundle = getArguments();
        goodsInfo = (GoodsInfo.GoodsInfoData) bundle.getParcelable("goodsInfoData");
        product = (Product) bundle.getParcelable("payProduct");
        isClickRead = bundle.getString("isClickRead");
        orderService = new PermissionOrderService();
        bookService = new ResourceApi();
        // hostActivity() returns the Activity stored in onAttach, which the framework calls before
        // onCreate, so the reference is already set here.
        userInfo = TMInfoClient.newInstance(hostActivity())
                .getUserInfo();
        responseListener = new StatusCallback<Response>() {

            @Override
            public void onStart (int transactionid) {
            }

            @Override
            public void onComplete (int transactionid, Response response) {
                // Only a completion with transaction id 17 counts as a paid result; completions
                // with any other id do nothing here.
                switch (transactionid) {
                case 17:
                    handlePayResult(true);
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onCancel (int transactionid) {
            }

            @Override
            public void onFailure (int transactionid, Response response) {
                // Every failure, whatever its id, still refreshes permissions, but takes the
                // non-success branch of handlePayResult.
                handlePayResult(false);
            }
        };
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_activation,
                container, false);
        bookImage = (ImageView) view.findViewById(R.id.mybook);
        Netroid.displayImage(goodsInfo.getGoodsTitlePath(), bookImage);
        TextView titleName = (TextView) view.findViewById(R.id.title_book);
        titleName.setText(goodsInfo.getGoodsName());
        // Copies the goods name into product here so that the order and payment requests sent
        // later carry it.
        product.setGoodsName(goodsInfo.getGoodsName());
        TextView goodsMoney = (TextView) view.findViewById(R.id.goods_money);
        // The price is a numeric string in hundredths: "9900" parses to 9900 and multiplies to
        // 99.0, which shows as ￥99.0. A non-numeric string throws NumberFormatException.
        goodsMoney.setText("￥"
                + Integer.valueOf(product.getPrice()).intValue() * 0.01);

        TextView goodsTime = (TextView) view.findViewById(R.id.goods_time);
        String s = "有效期：";
        // Total days are authorize plus present limits, and months use integer division by
        // UNIT_DAYS: 365 + 30 = 395 days gives 395 / 30 = 13, shown as 有效期：13个月(395天). Leftover
        // days are dropped from the month count.
        goodsTime.setText(s
                + (Integer.valueOf(product.getAuthorizeLimits()).intValue() + Integer
                        .valueOf(product.getPresentLimits()).intValue())
                / (UNIT_DAYS) + "个月("
                + (Integer.valueOf(product.getAuthorizeLimits()).intValue() + Integer
                        .valueOf(product.getPresentLimits()).intValue()) + "天)");

        titleName.setTypeface(ElipApp.getInstance().getTypeface());

        closeImage = (ImageView) view.findViewById(R.id.pay_close);
        cancelButton = (Button) view.findViewById(R.id.pay_btn_cancel);
        activationButton = (Button) view.findViewById(R.id.pay_btn_activation);

        closeImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        activationButton.setOnClickListener(this);
        return view;
    }

    /**
     * Days counted as one month in the validity text.
     */
    private static final int UNIT_DAYS = 30;

    private void showToast (String msg) {
        // Uses the application instance as the toast context, not the host Activity.
        ToastUtils.showToastWithBackground(ElipApp.getInstance(), msg, Toast.LENGTH_SHORT,
                R.drawable.alert1_bg);
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Stored for hostActivity(), the permission file write and getMacAddress5, which all run
        // from callbacks after the view is built.
        this.activity = activity;
    }

    public Activity hostActivity () {
        return activity;
    }

    @Override
    public void onClick (View v) {
        AlipayPaymentService alipayService;
        switch (v.getId()) {
        // Both close and cancel finish the host without creating an order.
        case R.id.pay_close:
            hostActivity().finish();
            break;
        case R.id.pay_btn_cancel:
            hostActivity().finish();
            break;
        case R.id.pay_btn_activation:
            // The network check runs before any order exists, so an offline tap only shows a
            // toast.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast(getString(R.string.check_network));
            } else {
                // An empty description is replaced with the pearson_education string before the
                // order is requested.
                if (TextUtils.isEmpty(product.getGoodsInfo())) {
                    product.setGoodsInfo(getString(R.string.pearson_education));
                }
                alipayService = new AlipayPaymentService();
                // This is a two-step flow: the order request must succeed first, because its
                // response provides the order id that pay() needs.
                orderService.requestOrders(hostActivity(),
                        0, userInfo,
                        product, new StatusCallback<Response>() {

                            @Override
                            public void onStart (int transactionid) {
                            }

                            @Override
                            public void onComplete (int transactionid,
                                    Response response) {
                                @SuppressWarnings("unchecked")
                                ResponseInfo<ArrayList<OrderBean>> data = (ResponseInfo<ArrayList<OrderBean>>) response;
                                // Only the first OrderBean in the returned list is used; its id is
                                // written into product before pay() reads product.
                                product.setOrderId((data.getInfo()
                                        .get(0)).getOrderId());
                                // The payment outcome goes to responseListener, not to this order
                                // callback.
                                alipayService.pay(
                                        hostActivity(),
                                        0,
                                        userInfo,
                                        product,
                                        responseListener,
                                        new BasicNameValuePair("", ""));
                            }

                            @Override
                            public void onCancel (int transactionid) {
                            }

                            @Override
                            public void onFailure (int transactionid,
                                    Response response) {
                                // The server message is preferred, and get_order_failed is the
                                // fallback when that message is null. A failed order leaves
                                // permissions untouched.
                                if (response.getMsg() != null) {
                                    showToast(response.getMsg());
                                } else {
                                    showToast(getString(
                                            R.string.get_order_failed));
                                }
                            }
                        },
                        new BasicNameValuePair("", ""));
            }
            break;
        default:
            break;
        }
    }

    /**
     * @param goodId
     *            套餐ID 通过套餐ID获取图书的资源，如果有资源就跳转到BookManagerActivity2
     */
    public void openPurchasedBooks (String goodId) {

        // The two empty strings are passed as they are; the result arrives in onSuccess or
        // onError.
        bookService
                .getGoodResource(
                        goodId,
                        "",
                        userInfo.getUserId(),
                        "",
                        new ResponseCallback<com.tv189.edu.update.ilip.entity.Response<GoodResource>>() {

                            @Override
                            public void onSuccess (
                                    com.tv189.edu.update.ilip.entity.Response<GoodResource> data) {
                                // bookIds collects every returned id, and isExists records whether
                                // at least one book has status S001 or S003.
                                String bookIds = "";
                                boolean isExists = false;
                                if (data != null && data.info != null
                                        && data.info.getGoodsResourcesList() != null
                                        && data.info.getGoodsResourcesList()
                                                .size() > 0) {
                                    List<Book> bookList = data.info
                                            .getGoodsResourcesList();
                                    // Ids are comma-joined with no trailing comma: books a, b and
                                    // c give "a,b,c", and a single book gives just its id.
                                    for (int i = 0; i < bookList.size(); i++) {
                                        if (i == (bookList.size() - 1)) {
                                            bookIds += bookList.get(i)
                                                    .bookId;
                                        } else {
                                            bookIds += bookList.get(i)
                                                    .bookId + ",";
                                        }

                                        if (bookList.get(i).status
                                                .equals("S001")
                                                || bookList.get(i).status
                                                        .equals("S003")) {
                                            isExists = true;
                                        }
                                    }
                                }

                                // Opening the books needs a non-empty id list and at least one
                                // matching status. Otherwise a toast reports that there are no
                                // purchased books.
                                if (!TextUtils.isEmpty(bookIds)
                                        && isExists) {
                                    Intent intent = new Intent(ElipApp.getInstance(),
                                            BookManagerActivity2.class);
                                    // The ids and showPosition "right" go to BookManagerActivity2,
                                    // and the host is finished, so it is no longer in the back
                                    // stack.
                                    intent.putExtra("bookIds", bookIds);
                                    intent.putExtra("showPosition", "right");
                                    hostActivity().startActivity(intent);
                                    hostActivity().finish();
                                } else {
                                    showToast("没有已购买的书籍");
                                }
                                // Closes the pay_success dialog that handlePayResult opened before
                                // scheduling this lookup.
                                hideLoading();
                            }

                            @Override
                            public void onError (Response response) {
                                showToast(response.getMsg());
                            }
                        });
    }

    /**
     * 处理支付结果
     */
    public void handlePayResult (final Boolean success) {
        // Auto launch is switched on only for a successful payment, and this happens before
        // permissions are fetched.
        if (success) {
            ElipApp.getInstance().setAutoLaunch(true);
        }

        String ua = ElipApp.getInstance().getToken();

        // Without a token or user id, nothing else happens: permissions are not fetched and the
        // screen is left as it is.
        if (!TextUtils.isEmpty(ua) && userInfo != null
                && !TextUtils.isEmpty(userInfo.getUserId())) {
            orderService.requestPermissions(userInfo.getUserId(), ua,
                    new HttpRequest.OnResponseListener() {
                        @Override
                        public void responseSuccess (Object data) {
                            @SuppressWarnings("unchecked")
                            ResponseInfo<ArrayList<PermissionBean>> responseObj = (ResponseInfo<ArrayList<PermissionBean>>) data;
                            // The fetched list replaces the app-wide permissions. It is also
                            // wrapped with the MAC address into OutlinePermission, and the JSON is
                            // passed to FileUtils3.writeFile along with the address.
                            ElipApp.getInstance().setPermissions(
                                    (ArrayList<PermissionBean>) responseObj
                                            .getInfo());
                            OutlinePermission permissions = new OutlinePermission(
                                    responseObj.getInfo(), getMacAddress5());
                            Gson gson = new Gson();
                            FileUtils3.writeFile(getMacAddress5(), gson.toJson(permissions), activity);
                            // Success has two endings. If isClickRead is "1", a toast is shown and
                            // the caller gets RESULT_OK. Otherwise pay_success appears in the
                            // loading dialog and the purchased books open after the delay.
                            if (success) {
                                if (isClickRead != null
                                        && isClickRead.equals("1")) {
                                    Toast.makeText(
                                            hostActivity(),
                                            hostActivity().getString(
                                                    R.string.pay_success),
                                            Toast.LENGTH_SHORT).show();
                                    hostActivity().setResult(Activity.RESULT_OK);
                                    hostActivity().finish();
                                } else {
                                    showLoading(R.string.pay_success);
                                    // The Timer calls openPurchasedBooks on its own thread after 3
                                    // * 1000 = 3000 ms.
                                    new Timer().schedule(new TimerTask() {

                                        @Override
                                        public void run () {
                                            openPurchasedBooks(goodsInfo.getGoodsId());
                                        }
                                    }, 3 * 1000);
                                }
                            } else {
                                // A failed payment ends here, with pay_error shown in the loading
                                // dialog.
                                showLoading(R.string.pay_error);
                            }

                        }

                        @Override
                        public void responseError (Response response) {
                            // If the permission request fails, the dialog is closed and the host
                            // is finished, whatever the payment result was.
                            Log.i("PayActivationFragment",
                                    "getPermission failed" + response.getMsg());
                            hideLoading();
                            hostActivity().finish();

                        }
                    });
        }

    }
    
    /**
     * Reads the MAC address of the current Wi-Fi connection through WifiManager. handlePayResult
     * calls it twice per refresh, once for OutlinePermission and once for the file write.
     */
    private String getMacAddress5(){
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();
        return mac;
    }
    
    /**
     * Any earlier dialog is dismissed first. Nothing is built when there is no host, and show() is
     * called again only while the host is not finishing.
     */
    private void showLoading(int msgId){
        hideLoading();
        if(hostActivity()!=null){
            progressDialog = LoadingDialog.show(hostActivity(), "", hostActivity().getString(msgId),true);
            if(!hostActivity().isFinishing()){
                progressDialog.show();
            }
        }
    }
    
    /**
     * Does nothing when no dialog was built or the dialog is already hidden; the field keeps the
     * dismissed instance.
     */
    private void hideLoading(){
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}
