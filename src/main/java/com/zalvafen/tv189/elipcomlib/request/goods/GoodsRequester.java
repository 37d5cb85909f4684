/*
 * Queues HTTP GET requests for goods data. Each public method builds a URL from the
 * ElipRequestUrlBuilder singleton and wraps an anonymous listener that forwards the parsed result
 * to the caller's ResponseCallback. It then adds a Gson-parsing request to the shared
 * RequestManager queue. The method returns once the request is queued, and the outcome reaches the
 * callback only through that listener. The four methods share no state, each tags its request with
 * its own fixed value, and only fetchProducts inspects the parsed body before choosing success or
 * error.
 */
package com.zalvafen.tv189.elipcomlib.request.goods;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.FreeGoodsAuthorityBean;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.GoodsListBean;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

public class GoodsRequester {
    /**
     * The paging values pno and psize go straight into the URL, and this method does not check
     * their range.
     */
    public void fetchGoodsInfo(String uid, int pno, int psize, final ResponseCallback<GoodsInfo<GoodsInfo.GoodsData>> cb) {
        HttpRequest<GoodsInfo<GoodsInfo.GoodsData>> request = new HttpRequest<GoodsInfo<GoodsInfo.GoodsData>>(new HttpRequest.OnResponseListener<GoodsInfo<GoodsInfo.GoodsData>>() {
            @Override
            public void responseSuccess(GoodsInfo<GoodsInfo.GoodsData> object) {
                deliverGoodsInfo(object);
            }

            public void deliverGoodsInfo(GoodsInfo<GoodsInfo.GoodsData> goodsInfo) {
                // A null callback drops the result, but the request is still sent.
                if (cb != null) {
                    cb.onSuccess(goodsInfo);
                }
            }

            @Override
            public void responseError(Response error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }

        });
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
        // GoodsInfo with GoodsData as its parameter rather than a raw type.
        GsonRequest<GoodsInfo<GoodsInfo.GoodsData>> g = request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getNewGoodsInfoUrl(uid, pno, psize),
            new TypeToken<GoodsInfo<GoodsInfo.GoodsData>>(){});
        // The tag values differ per method here, so requests of each kind can be told apart in the
        // queue.
        g.setTag(27);
        RequestManager.getInstance().getQueue().add(g);
    }

    public void fetchProducts(String id, final ResponseCallback<ResponseInfo<ArrayList<Product>>> cb) {
        HttpRequest<ResponseInfo<ArrayList<Product>>> request = new HttpRequest<ResponseInfo<ArrayList<Product>>>(new HttpRequest.OnResponseListener<ResponseInfo<ArrayList<Product>>>() {
            @Override
            public void responseSuccess(ResponseInfo<ArrayList<Product>> object) {
                deliverProducts(object);

            }

            // Example: a parsed body with code 0 goes to onSuccess, while code 3 sends the same
            // ResponseInfo object to onError instead, so a server-side failure reaches the caller
            // by the same route as a transport error.
            public void deliverProducts(ResponseInfo<ArrayList<Product>> response) {
                // a non-zero code is passed on as an error
                if ((cb != null) && (response.getCode() == 0)) {
                    cb.onSuccess(response);
                } else if (cb != null) {
                    cb.onError(response);
                }
            }

            @Override
            public void responseError(Response error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }
        });
        GsonRequest<ResponseInfo<ArrayList<Product>>> g = request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getGoodsSpecUrl(id), new TypeToken<ResponseInfo<ArrayList<Product>>>(){});
        g.setTag(28);
        RequestManager.getInstance().getQueue().add(g);
    }

    /**
     * The parsed GoodsListBean goes to onSuccess unchecked, and any error code inside it is left
     * for the caller to read.
     */
    public void fetchGoodsList(String resId, final ResponseCallback<GoodsListBean> cb) {
        HttpRequest<GoodsListBean> request = new HttpRequest<GoodsListBean>(new HttpRequest.OnResponseListener<GoodsListBean>() {
            @Override
            public void responseSuccess(GoodsListBean object) {
                deliverGoodsList(object);
            }

            public void deliverGoodsList(GoodsListBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void responseError(Response error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }


        });
        GsonRequest<GoodsListBean> g = request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getGoodsListByResourceUrl(resId),new TypeToken<GoodsListBean>(){});
        g.setTag(78);
        RequestManager.getInstance().getQueue().add(g);
    }
    
    /**
     * All five strings are passed unchanged to getFreeCardUrl and none is checked here, so empty
     * or null values reach the URL builder as given.
     */
    public void fetchFreeGoodsAuthority(String eliproom, String gooduuid, String goodorder, String token, String userCode, final ResponseCallback<FreeGoodsAuthorityBean> cb) {
        HttpRequest<FreeGoodsAuthorityBean> request = new HttpRequest<FreeGoodsAuthorityBean>(new HttpRequest.OnResponseListener<FreeGoodsAuthorityBean>() {
            @Override
            public void responseSuccess(FreeGoodsAuthorityBean object) {
                deliverFreeGoodsAuthority(object);
            }

            public void deliverFreeGoodsAuthority(FreeGoodsAuthorityBean response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void responseError(Response error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }


        });
        GsonRequest<FreeGoodsAuthorityBean> g = request.createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getFreeCardUrl(eliproom, gooduuid, goodorder, token, userCode), new TypeToken<FreeGoodsAuthorityBean>(){});
        g.setTag(79);
        RequestManager.getInstance().getQueue().add(g);
    }
    

}
