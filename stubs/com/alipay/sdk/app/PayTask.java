// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment can be made in this build, so pay()
// always answers, in Alipay's result format, that the order was not paid (status 6001, cancelled). Only a test's
// own call to setPaidForTest(true) makes it answer paid (status 9000); it then sends the seller, as Alipay's server
// does, the notice of the paid order (out_trade_no, total_fee, sign) at the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String pay(String orderInfo) {
        if (paidForTest) {
            notifySeller(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={payment not made};result={}";
    }

    private static void notifySeller(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
            }
        }
        try {
            String sign = URLDecoder.decode(order.get("sign"), "UTF-8");
            byte[] form = ("trade_status=TRADE_SUCCESS"
                    + "&out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(order.get("total_fee"), "UTF-8")
                    + "&sign=" + URLEncoder.encode(sign, "UTF-8")).getBytes("UTF-8");
            HttpURLConnection http = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = http.getOutputStream();
            out.write(form);
            out.close();
            http.getResponseCode();
            http.disconnect();
        } catch (IOException unreachable) {
            // the seller is not told, as when Alipay cannot reach it
        }
    }
}
