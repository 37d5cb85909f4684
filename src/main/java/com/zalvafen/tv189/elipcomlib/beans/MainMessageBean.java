/*
 * Reply whose info is a list of MessageData notices, each a read-only id, title and content
 * string.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 首页通知（user/findRemindByAidOrBcl.json）
 */
public class MainMessageBean extends ResponseInfo<List<MainMessageBean.MessageData>> {
    /**
     * Static nested, so instances need no enclosing MainMessageBean.
     */
    public static class MessageData {
        private String id;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
