/*
 * The outer class has no members. EDAnsInfo holds a star count and a study time, both as strings.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 班级某日答题汇总
 */
public class StuEDAnsBean {
    public static class EDAnsInfo {
        private String starCount;
        private String studyTime;

        public String getStarCount() {
            return starCount;
        }

        public String getStudyTime() {
            return studyTime;
        }
    }
}
