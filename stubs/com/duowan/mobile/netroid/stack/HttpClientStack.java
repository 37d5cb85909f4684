// Stand-in for Netroid's HttpClientStack (com.duowan.mobile.netroid.stack), chosen only below Android 2.3:
// it sends through HttpURLConnection like HurlStack.
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {
    public HttpClientStack(String userAgent) {
        super(userAgent, null);
    }
}
