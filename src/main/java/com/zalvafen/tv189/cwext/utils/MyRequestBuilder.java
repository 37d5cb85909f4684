/*
 * Subclass of HttpRequestBaseBuilder whose only override passes the parameter list straight to the
 * parent's addTimeAndSignParams and returns that result unchanged.
 */
package com.zalvafen.tv189.cwext.utils;

import com.tv189.edu.netroid.ilip.request.HttpRequestBaseBuilder;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyRequestBuilder extends HttpRequestBaseBuilder {

    @Override
    public List<NameValuePair> addTimeAndSignParams(List<NameValuePair> nameValuePairs) {
        return super.addTimeAndSignParams(nameValuePairs);
    }
    
}
