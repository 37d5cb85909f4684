// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment can be made in this build, so pay()
// always answers, in Alipay's result format, that the order was not paid (status 6001, cancelled). Only a test's
// own call to setPaidForTest(true) makes it answer paid (status 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={payment not made};result={}";
    }
}
