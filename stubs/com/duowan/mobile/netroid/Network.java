// Stand-in for Netroid's Network (com.duowan.mobile.netroid): performs one request synchronously.
package com.duowan.mobile.netroid;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws NetroidError;
}
