/*
 * Carries out network calls that JavaScript in a WebView asks for. sendRequest parses the JSON
 * payload into a JsRequestBean and issues a signed Volley GET for type "0" or POST for type "1";
 * other types are ignored. A prepare step fills the shared url and related fields, and the send
 * step reads them straight after, so the two must run in that order and each call overwrites the
 * previous request's values. Results go back to the page through JsBridge.callJavascript with the
 * bean's success or error callback and its pass field. POSTs flagged as reports also save the raw
 * payload to a file in the upload directory.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.util.Log;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.beans.JsRequestBean;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.ParamUtils;
import com.zalvafen.tv189.elipcomlib.utils.SignUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.interfaces.JsBridge;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.request.JsonParseRequest;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.tv189.edu.util.PlatformHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsRequestHandler implements JsInvokeJavaInterface.JsInvokeListener {
	
	private String url;
	private HashMap<String, String> postParams;
	private String fullUrl;
	private WebView webView;
	private String cacheKey;

	public JsRequestHandler(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void sendRequest(final String data) {
		// A missing type makes getType null and this call throws, so the payload must carry one.
		final JsRequestBean jsRequestBean = new Gson().fromJson(data,
				JsRequestBean.class);
		if (jsRequestBean.getType().equals("0")) {// Get请求
			prepareRequest(jsRequestBean);
			sendGetRequest(jsRequestBean);
		} else if (jsRequestBean.getType().equals("1")) {// Post请求
			storeParams(jsRequestBean);
			sendPostRequest(jsRequestBean, data);
		}
	}

	private void prepareRequest(final JsRequestBean jsRequestBean) {
		String type = jsRequestBean.getType();
		String urlHost = jsRequestBean.getUrlHost();
		String urlPath = jsRequestBean.getUrlPath();
		final HashMap<String, String> postParams = (HashMap<String, String>) ((JsRequestBean) jsRequestBean)
				.getParams();
		// 添加公共参数并签名，生成url
		url = SignUtils.buildUrl(PlatformHost.map(urlHost + urlPath), SignUtils.signParams(ParamUtils
				.toNameValuePairs(SignUtils.addCommonParams(jsRequestBean.getParams()))));

		// Built from the unmapped host and the unsigned params, so it does not change with
		// PlatformHost mapping or signing.
		fullUrl = urlHost
				+ urlPath
				+ ParamUtils.toQueryString(jsRequestBean.getParams());

		cacheKey = buildCacheKey(Integer.valueOf(type), fullUrl);
	}

	/**
	 * The key is the method number, a colon and the URL, e.g. 0 and h/p?a=1 give 0:h/p?a=1.
	 */
	public String buildCacheKey(int method, String url) {
		return method + ":" + url;
	}

	/**
	 * Put the post params
	 * 
	 * @param jsRequestBean
	 */
	private void storeParams(final JsRequestBean jsRequestBean) {
		// The signature covers an empty parameter list; the POST fields travel in the form body
		// through the request's getParams.
		url = SignUtils.buildUrl(
				PlatformHost.map(jsRequestBean.getUrlHost() + jsRequestBean.getUrlPath()),
				SignUtils.signParams(new ArrayList()));
		postParams = (HashMap<String, String>) jsRequestBean.getParams();
		SignUtils.addCommonParams(postParams);
	}

	/**
	 * Send get request
	 * 
	 * @param jsRequestBean
	 */
	private void sendGetRequest(final JsRequestBean jsRequestBean) {
		// Method 0 is Volley's Request.Method.GET.
		JsonParseRequest request = new JsonParseRequest(
				0,
				url,
				"",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("Response", response.toString());
						JsBridge.callJavascript(webView,
								jsRequestBean.getSuccessCb(),
								response.toString(),
								jsRequestBean.getPassField());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Gson gson = new Gson();
						Log.d("Error.Response", error.toString());

						ResponseInfo<String> rsi = new ResponseInfo<String>();
						// The page gets a fixed code 9999 and message as JSON instead of the
						// Volley error, so all network failures look alike to the script.
						rsi.setCode(9999);
						rsi.setMsg("网络异常");
						JsBridge.callJavascript(webView,
								jsRequestBean.getErrorCb(),
								gson.toJson(rsi),
								jsRequestBean.getPassField());
					}
				});

		// Using the unsigned URL as the tag lets cancelAll with that tag find this request.
		// Caching is off, so every call reaches the network.
		request.setTag(fullUrl);
		request.setShouldCache(false);
		ElipApp.getInstance().getRequestQueue().add(request);
		Log.i("request", "request = " + request.getUrl());
	}

	private String fileName; // 每条记录对应一个文件名，里面存放预收集的数据
	private String filePath;
	private void sendPostRequest(final JsRequestBean jsRequestBean, final String data) {
		// Captured in a final local so that getParams returns this request's map even if a later
		// sendRequest reassigns postParams first.
		final HashMap<String, String> requestParams = postParams;

		// Method 1 is Volley's Request.Method.POST.
		StringRequest request = new StringRequest(1
				,  url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("request", "success");
				JsBridge.callJavascript(webView,
						jsRequestBean.getSuccessCb(),
						response.toString(),
						jsRequestBean.getPassField());
				if (jsRequestBean.getReportPost() != null && jsRequestBean.getReportPost().equals("1")) { // 将上报的数据保存到上传目录
					HashMap<String, String> params = (HashMap<String, String>) jsRequestBean.getParams();
					String keyUrl = params.get("message");
	                          try {
					    JSONObject jObject = new JSONObject(keyUrl);
					    // The file key joins three fields of the message JSON: uid u1, bookId b2
					    // and unitId 3 give u1_b2_3 and the file u1_b2_3&success.txt. On a parse
					    // error the key becomes null, and string concatenation names the file
					    // null&success.txt.
					    keyUrl = jObject.getString("uid") + "_" + jObject.getString("bookId") + "_" +jObject.getString("unitId");
				    } catch (JSONException e) {
					    keyUrl = null;
					    e.printStackTrace();
				    }
					Log.i("request", "====keyUrl===" + keyUrl);
					fileName = keyUrl + "&success.txt";
					filePath = JsRequestBean.getUploadDir() + fileName;
					Log.i("request", "====filepath===" + filePath);
					FileUtils3.createFile(JsRequestBean.getUploadDir(), fileName);
					FileUtils3.writeFile(filePath, data);
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Gson gson = new Gson();
				Log.i("request", "===error====" + error.toString());
				Log.i("request", "===getReportPost====" + jsRequestBean.getReportPost());
				Log.d("Error.Response", error.toString());

				ResponseInfo<String> rsi = new ResponseInfo<String>();
				rsi.setCode(9999);
				rsi.setMsg("网络异常");
				JsBridge.callJavascript(webView,
						jsRequestBean.getErrorCb(),
						gson.toJson(rsi),
						jsRequestBean.getPassField());
				if (jsRequestBean.getReportPost() != null && jsRequestBean.getReportPost().equals("1")) { // 将上报的数据保存到上传目录
					HashMap<String, String> params = (HashMap<String, String>) jsRequestBean.getParams();
					String keyUrl = params.get("message");
                    try {
					    JSONObject jObject = new JSONObject(keyUrl);
					    keyUrl = jObject.getString("uid") + "_" + jObject.getString("bookId") + "_" +jObject.getString("unitId");
				    } catch (JSONException e) {
					    keyUrl = null;
					    e.printStackTrace();
				    }
					// Same naming as the success path but with the suffix &fail.txt, so a report's
					// outcome shows in its file name.
					fileName = keyUrl + "&fail.txt";
					filePath = JsRequestBean.getUploadDir() + fileName;
					FileUtils3.createFile(JsRequestBean.getUploadDir(), fileName);
					FileUtils3.writeFile(filePath, data);
                }
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return requestParams;
			}
		};
		ElipApp.getInstance().getRequestQueue().add(request);
		Log.i("request", "request = " + request.getUrl());
	}

}
