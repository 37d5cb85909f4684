/*
 * Reply whose info is a list of LearnTime entries, each exposing one alreadyTime string through a
 * getter.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.List;

/**
 * 学习日历（dataanalysisAction/searchLearnTimeList.json）
 */
public class LearnTimeBean extends ResponseInfo<List<LearnTimeBean.LearnTime>> {
    public static class LearnTime {
        private String alreadyTime;

        public String getAlreadyTime() {
            return alreadyTime;
        }
    }
}
