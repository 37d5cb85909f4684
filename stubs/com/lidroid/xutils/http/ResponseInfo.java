// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo): the answer of a request that succeeded.
// The callers only hand it on, so it carries nothing.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
