/*
 * A thin facade over goods requests: each load method hands its arguments and callback unchanged
 * to a GoodsRequester and returns, so all URL building, queuing and callback dispatch happen
 * there.
 */
package com.zalvafen.tv189.elipcomlib.request.goods;

import com.zalvafen.tv189.elipcomlib.beans.FreeGoodsAuthorityBean;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.GoodsListBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

public class GoodsService {
    /**
     * There is one requester per service instance; it has no fields, so calls through it need no
     * ordering between them.
     */
    private GoodsRequester requester = new GoodsRequester();

    public void loadGoodsInfo(String uid, int pno, int psize, ResponseCallback<GoodsInfo<GoodsInfo.GoodsData>> callback) {
        requester.fetchGoodsInfo(uid, pno, psize, callback);
    }

    public void loadProducts(String id, ResponseCallback<ResponseInfo<ArrayList<Product>>> callback) {
        requester.fetchProducts(id, callback);
    }

    public void loadGoodsList(String resId, ResponseCallback<GoodsListBean> callback) {
        requester.fetchGoodsList(resId, callback);
    }
    
    public void loadFreeGoodsAuthority(String eliproom, String gooduuid, String goodorder, String token, String userCode, ResponseCallback<FreeGoodsAuthorityBean> callback) {
        requester.fetchFreeGoodsAuthority(eliproom, gooduuid, goodorder, token, userCode, callback);
    }
    
}
