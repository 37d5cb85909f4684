/*
 * Generic reply type for goods resources; ResourceInfo wraps a list of ResourceList entries, each
 * giving a book id, a cover path and a validity period string.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 商品下的书籍（eduGoodsAction/downloadGoodsResource.json）
 */
public class GoodsResourse<T> extends ResponseInfo<T> {

    public static class ResourceInfo {
        private List<ResourceList> goodsResourcesList;

        public List<ResourceList> getGoodsResourcesList() {
            return goodsResourcesList;
        }
    }

    public static class ResourceList {
        /**
         * The book id is held as an int here, not as a string.
         */
        private int bookId;
        private String coverPath;
        private String validityPeriod;

        public int getBookId() {
            return bookId;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public String getValidityPeriod() {
            return validityPeriod;
        }
    }
}
