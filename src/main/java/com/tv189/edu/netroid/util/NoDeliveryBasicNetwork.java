/*
 * Subclass of Netroid's BasicNetwork that passes its HTTP stack and default charset straight to
 * the parent and adds no behaviour of its own.
 */
package com.tv189.edu.netroid.util;

import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

/**
 * 不经RequestQueue、不向Listener分发回调的BasicNetwork，供同步执行请求使用
 */
public class NoDeliveryBasicNetwork extends BasicNetwork {
    public NoDeliveryBasicNetwork(HttpStack httpStack, String defaultCharset) {
        super(httpStack, defaultCharset);
    }
}
