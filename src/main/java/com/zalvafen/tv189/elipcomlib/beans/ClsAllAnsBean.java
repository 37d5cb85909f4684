package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 班级答题汇总（answerInfoAction/queryClassAllInfo.json）
 */
public class ClsAllAnsBean<T> extends ResponseInfo<T> {
}
