/*
 * Builds GET-style request URLs from a configured host, a resource path and URL-encoded
 * parameters, and adds a time stamp and an MD5 signature to parameter lists. Each host setter
 * checks its value with URLUtil.checkValidURL and forces a trailing slash, so buildGetUrlPath and
 * GetUrlPath can append a path directly. buildGetUrlPath reads the host given to setUrlHost and
 * GetUrlPath the one given to setHost, while the resource host is a static field shared by every
 * instance.
 */
package com.tv189.edu.netroid.ilip.request;

import android.text.TextUtils;

import com.tv189.edu.util.DateUtil;
import com.tv189.edu.util.Md5Helper;
import com.tv189.edu.util.PlatformHost;
import com.tv189.edu.util.URLUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestBaseBuilder {
    private String mUrlHost = null;
    private String mUploadHost = "";
    public String getmUploadHost() {
        return mUploadHost;
    }

    public void setmUploadHost(String mUploadHost) {
        this.mUploadHost = mUploadHost;
    }

    /**
     * Returns an empty string when hostUrl is null or empty, even if parameters are given. The
     * host passes through PlatformHost.map, but the check for an existing "?" looks at the
     * unmapped hostUrl; with a null or empty list the mapped host is returned alone.
     */
    protected String buildGetUrl(String hostUrl, List<NameValuePair> httpParams) {

        StringBuilder sPath = new StringBuilder();
        if (!TextUtils.isEmpty(hostUrl)) {
            sPath.append(PlatformHost.map(hostUrl));
            if (null != httpParams && !httpParams.isEmpty()) {
                if (!hostUrl.contains("?")) {
                    sPath.append("?");
                }
                sPath.append(URLUtil.encodeUrl(httpParams, true));
            }
        }

        return sPath.toString();
    }

    /**
     * 构造post/get请求的资源路径
     * @param path   资源路径
     * @param httpParams  post/get参数
     * @return 请求参数串
     */
    protected String buildGetUrlPath(String path, List<NameValuePair> httpParams){
       return buildGetUrl(getUrlHost()+ (path==null?"":path), httpParams);
    }
    protected String GetUrlPath(String path,List<NameValuePair> httpParams){
        return buildGetUrl(gethost()+(path==null?"":path),httpParams);
    }
    /**
     * 添加公共参数时使用
     * 
     * @return List<NameValuePair>
     */
    protected List<NameValuePair> addComParams(List<NameValuePair> httpParams) {
        return httpParams;
    }

    /**
     * Sorts the caller's list in place by name, joins it as "name=value" pairs each followed by
     * "&", hashes that string with Md5Helper and appends "time" and "sign" to the same list, so
     * the list must be mutable and the signature covers only the parameters present on entry.
     * Example: [b=2, a=1] is signed as "a=1&b=2&", and then time and sign are added.
     */
    protected List<NameValuePair> addTimeAndSignParams(List<NameValuePair> httpParams) {
        String time = DateUtil.getCurrTimeStamp();

        Collections.sort(httpParams, new Comparator<NameValuePair>() {

            @Override
            public int compare(NameValuePair o1, NameValuePair o2) {
                int ret = 0;
                // String.compareTo orders by character code, so upper-case names sort before
                // lower-case ones; Collections.sort is stable, so duplicate names keep their input
                // order.
                ret = o1.getName().compareTo(o2.getName());
                return ret;
            }
        });

        StringBuilder sb = new StringBuilder();
        int length = 0;
        boolean firstFlag = false;

        if (httpParams.size() > 0) {
            length = httpParams.size();
            for (int i = 0; i < length; i++) {
                if (!firstFlag) {
                    firstFlag = true;
                } else {
                    sb.append("&");
                }

                sb.append(httpParams.get(i).getName() + "=" + httpParams.get(i).getValue());
            }
            sb.append("&");
        }
        String sbStr = sb.toString();

         String sign = Md5Helper.encode(sbStr);
         httpParams
                 .add(new BasicNameValuePair("time", time));
         httpParams
                 .add(new BasicNameValuePair("sign", sign));
        return httpParams;
    }

    public String gethost() {
        return mHost;
    }

    public void setHost(String mHost) throws IllegalArgumentException {
        if (URLUtil.checkValidURL(mHost)) {
            this.mHost = mHost;
            if (!this.mHost.endsWith("/")) {
                this.mHost += "/";
            }
        } else {
            throw new IllegalArgumentException("param is not a url");
        }
    }

    private String mHost = null;

    /*
     * setter and getter part
     */
    public String getUrlHost() {
        return mUrlHost;
    }

    private static String mResHost;

    public static String getResHost() {
        return mResHost;
    }

    public void setUrlHost(String mUrlHost) throws IllegalArgumentException {
        if (URLUtil.checkValidURL(mUrlHost)) {
            this.mUrlHost = mUrlHost;
            if (!this.mUrlHost.endsWith("/")) {
                this.mUrlHost += "/";
            }
        } else {
            throw new IllegalArgumentException("param is not a url");
        }
    }

    /**
     * Though an instance method, it writes the static field, so a resource host set through any
     * builder is what getResHost returns for all of them.
     */
    public void setResHost(String mResHost) throws IllegalArgumentException {
        if (URLUtil.checkValidURL(mResHost)) {
            HttpRequestBaseBuilder.mResHost = mResHost;
            if (!HttpRequestBaseBuilder.mResHost.endsWith("/")) {
                HttpRequestBaseBuilder.mResHost += "/";
            }
        } else {
            throw new IllegalArgumentException("param is not a url");
        }
    }

    public static final String TAG = "HttpRequestBaseBuilder";

}
