package com.zalvafen.tv189.elipcomlib.utils;

import java.util.Collection;

/**
 * Collection 的具体操作方法集合
 */
public class CollectionUtils {
    /**
     * 检查Collection 对象是否为空
     *
     * @return Collection 对象是否为null或为空
     */
    public static boolean isEmpty(Collection<? extends Object> collection) {
        // Null counts as empty, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }
}
