package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 学校年级班级列表
 */
public class ClsListBean<T> extends ResponseInfo<T> {
}
