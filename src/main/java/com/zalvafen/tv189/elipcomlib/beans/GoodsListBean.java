package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 资源所属商品（eduGoodsAction/goodsListByResourceId.json）
 */
public class GoodsListBean extends ResponseInfo<List<GoodsInfo.GoodsInfoData>> {
}
