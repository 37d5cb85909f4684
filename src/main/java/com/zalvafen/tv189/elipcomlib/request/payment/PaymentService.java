/*
 * A contract for starting a payment for a product on behalf of a user, with the outcome reported
 * through a StatusCallback carrying Response values.
 */
package com.zalvafen.tv189.elipcomlib.request.payment;

import android.content.Context;

import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.StatusCallback;
import com.tv189.edu.netroid.ilip.request.Response;

import org.apache.http.NameValuePair;

public interface PaymentService {
    void pay(Context context, int type, UserInfoBean userInfoBean, Product product, StatusCallback<Response> callback, NameValuePair... nameValuePairs);

}
