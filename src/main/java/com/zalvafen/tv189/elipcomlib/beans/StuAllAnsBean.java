/*
 * Extends the shared ResponseInfo envelope with an open payload type. AllAnsInfo is the nested
 * payload holding stars, answer count, two study times and two rates. All six are Strings, so
 * callers parse them and must handle null or non-numeric text.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 学生答题汇总（answerInfoAction/queryStuWorkAndAnswerInfo.json）
 */
public class StuAllAnsBean<T> extends ResponseInfo<T> {
    public static class AllAnsInfo {
        private String starCount;
        private String answerCount;
        private String studyTime;
        private String lastStudyTime;
        private String correctRate;
        private String referRate;

        public String getStarCount() {
            return starCount;
        }

        public String getAnswerCount() {
            return answerCount;
        }

        public String getStudyTime() {
            return studyTime;
        }

        public String getLastStudyTime() {
            return lastStudyTime;
        }

        public String getCorrectRate() {
            return correctRate;
        }

        public String getReferRate() {
            return referRate;
        }
    }
}
