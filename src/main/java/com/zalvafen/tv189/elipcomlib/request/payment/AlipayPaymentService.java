/*
 * Implements PaymentService for Alipay. For type 0 it posts order parameters with Volley and reads
 * a ResponseInfo<AlipayBean> carrying a server-side signature. It then builds the quoted key=value
 * order string, appends the URL-encoded signature, and hands the result with the callback to
 * PayThread. A non-zero code in the reply goes to the callback as a failure, and any other type
 * does nothing.
 */
package com.zalvafen.tv189.elipcomlib.request.payment;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.AlipayBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.pay.PayThread;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

import org.apache.http.NameValuePair;

public class AlipayPaymentService implements PaymentService {

    @Override
    public void pay(final Context context, final int type, final UserInfoBean userInfoBean,
					   final Product product, final StatusCallback<Response> callback, NameValuePair... nameValuePairs) {
	switch (type) {
	case 0:
	    if (callback != null) {
		callback.onCancel(17);
	    }

	    StringRequest request = new StringRequest(StringRequest.Method.POST,
		    ElipRequestUrlBuilder.getInstance().getAlipayPayUrl(),
		    new Listener<String>() {
			@Override
			public void onResponse(String response) {
			    Log.e("alipayPayUrl()", response + "11111");
			    Gson gson = new Gson();
			    // getType on the TypeToken keeps the generic AlipayBean parameter, so Gson fills
			    // info with an AlipayBean rather than a map.
			    ResponseInfo<AlipayBean> resp = gson.fromJson(response, new TypeToken<ResponseInfo<AlipayBean>>(){}.getType());
			    // A non-zero code is copied, with its message, into a new Response, so the failure
			    // is reported with the server's code and text and nothing further runs.
			    if (resp.getCode() != 0) {
				Response response1 = new Response();
				response1.setCode(resp.getCode());
				response1.setMsg(resp.getMsg());
				if (callback != null) {
				    callback.onFailure(resp.getCode(), response1);
				}
				return;
			    }
			    AlipayBean alipayOrderRespInfo = resp.getInfo();
			    String sign = alipayOrderRespInfo.getSign();
			    String orderNo = alipayOrderRespInfo.getOrderNo();
			    String notifyUrl = alipayOrderRespInfo.getNotifyUrl();
			    String partner = alipayOrderRespInfo.getPartner();
			    String seller = alipayOrderRespInfo.getSeller();
			    // Payment starts only when both orderNo and sign are non-empty; otherwise the
			    // reply ends here with no further call on the callback from this listener.
			    if (!(StringUtils.isEmpty(orderNo) || StringUtils.isEmpty(sign))) {
				try {
				    // The signature is URL-encoded before it is embedded in quotes, while the
				    // other fields go in as they are.
				    sign = URLEncoder.encode(sign, "UTF-8");
				    String orderInfo = buildAlipayOrderString(partner, seller, product, orderNo, notifyUrl);
				    String payInfo = orderInfo + "&sign=\"" + sign+ "\"&sign_type=\"RSA\"";
				    System.out.println(payInfo + "zhifuinfo");
				    new PayThread().startPay(context, payInfo, callback);
				} catch (UnsupportedEncodingException ex) {
				    ex.printStackTrace();
				}
			    }
			}
		    }, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		    }) {
		// Volley reads the POST form body from getParams when it sends the request, so the order
		// fields come from product, type and userInfoBean at that time.
		@Override
		protected Map<String, String> getParams() {
		    return ElipRequestUrlBuilder.getInstance().getOrderParams(product, type, userInfoBean);
		}
	    };

	    ElipApp.getInstance().getRequestQueue().add(request);
	    break;

	default:
	    break;
	}

    }

    protected String buildAlipayOrderString(String partner, String seller, Product product, String orderNo,
                                            String callbackUrl) {

	// Every value is wrapped in double quotes and pairs are joined with &, for example
	// partner="p1"&seller_id="s1".
	String orderinfo = "partner=" + "\"" + partner
		+ "\"";
	orderinfo += "&seller_id=" + "\"" + seller
		+ "\"";
	orderinfo += "&out_trade_no=" + "\"" + orderNo
		+ "\"";
	orderinfo += "&subject=" + "\"" + product.getGoodsName()
		+ "\"";
	orderinfo += "&body=" + "\"" + product.getGoodsInfo() + "\"";

	// price is stored in cents
	DecimalFormat decimalFmt = new DecimalFormat("0.00");
	// Example: realPrice 1999 times 0.01 is 19.99, which the "0.00" pattern writes as "19.99",
	// while 500 gives "5.00".
	orderinfo += "&total_fee=" + "\""
		+ decimalFmt.format(Integer.valueOf(product.getRealPrice()) * 0.01) + "\"";

	orderinfo += "&notify_url=" + "\"" + callbackUrl + "\"";
	orderinfo += "&service=\"mobile.securitypay.pay\"";
	orderinfo += "&payment_type=\"1\"";
	orderinfo += "&_input_charset=\"utf-8\"";

	return orderinfo;
    }

}
