/*
 * Turns a String map into request parameters: a NameValuePair list, or a URL-encoded query string
 * for a GET URL. Both follow the map's own key order.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 参数转化工具类
 */
public class ParamUtils {

    /**
     * 将参数的map转为NameValuePair
     * @param map 参数map集合
     * @return  转换后的集合
     */
    public static List<NameValuePair> toNameValuePairs(Map<String,String> map) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Object key : map.keySet()) {
            params.add(new BasicNameValuePair((String)key,map.get(key)));
        }
        return params;
    }

    /**
     * 将参数集合转为get请求的字符串
     * @param map 参数map集合
     * @return get请求的字符串
     */
    public static String toQueryString(Map<String,String> map){
        // A null or empty map gives an empty string, with no '?'.
        if(null == map||map.size()==0){
            return "";
        }

        StringBuffer sb =new StringBuffer();
        sb.append("?");
        for (Object key : map.keySet()) {
            sb.append(encode(String.valueOf(key)) + "=" + encode(String.valueOf(map.get(key))));
            sb.append("&");
        }
        // Drops the trailing '&': {a: "x y", b: "1"} gives ?a=x+y&b=1, in the map's order. A null
        // value becomes the text null.
        return sb.toString().substring(0,sb.length()-1);
    }

    private static String encode(String s) {
        try {
            // If UTF-8 is unsupported, the text is returned unencoded.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
