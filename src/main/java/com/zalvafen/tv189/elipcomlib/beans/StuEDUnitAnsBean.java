/*
 * Extends ResponseInfo with an open payload type. EDUnitAnsInfo wraps a learning value whose type
 * the caller chooses, and LearningInfo, with a single type string, is one such value.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 单元学习情况（answerInfoAction/queryUnitInfoByDay.json）
 */
public class StuEDUnitAnsBean<T> extends ResponseInfo<T> {
    public static class EDUnitAnsInfo<T> {
        private T learning;

        public T getLearning() {
            return learning;
        }

        public static class LearningInfo {
            private String type;

            public String getType() {
                return type;
            }
        }
    }
}
