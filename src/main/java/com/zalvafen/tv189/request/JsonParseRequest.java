/*
 * A Volley request that decodes the response body with the charset named in the response headers
 * and parses it into a JSONObject. The cache entry comes from ResponseUtils.parseCacheEntry. A
 * decoding or JSON failure becomes a ParseError, which is delivered to the error listener.
 */
package com.zalvafen.tv189.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zalvafen.tv189.util.ResponseUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description json解析的基本请求类
 */
@SuppressWarnings("rawtypes")
public class JsonParseRequest extends JsonRequest {

	public JsonParseRequest(int method, String url, String requestBody,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	/**
	 * 按响应头中的字符集（默认 utf-8）解析 JSON，解析失败时返回 ParseError
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response){
		  try {
	            String charset="utf-8";
	            // parseCharset uses the Content-Type charset parameter when present and "utf-8"
	            // otherwise.
	            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, charset));
	            // A body that is valid JSON but not an object, such as "[1]", makes the JSONObject
	            // constructor throw JSONException, and so it yields a ParseError.
	            return Response.success(new JSONObject(jsonString),
	            		ResponseUtils.parseCacheEntry(response));
	        } catch (UnsupportedEncodingException e) {
	            return Response.error(new ParseError(e));
	        } catch (JSONException je) {
	            return Response.error(new ParseError(je));
	        }
	}
}
