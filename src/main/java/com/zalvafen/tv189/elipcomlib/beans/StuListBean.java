/*
 * Wraps the user-info response whose payload is a list of students, each with an id, account
 * number, avatar URL and local-network flag. Students sort with flagged ones first and then by
 * account number as text, so sorting a list puts every locally connected student ahead of the
 * others.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import com.tv189.edu.netroid.ilip.request.ResponseResultUserinfos;

import java.util.List;

/**
 * 班级学生（user/getUserInfo.json）
 */
public class StuListBean extends ResponseResultUserinfos<List<StuListBean.StudentBean>> {

    public static class StudentBean implements Comparable<StudentBean> {
        private String userId;
        private String accountNo;
        private String headUrl;
        private boolean localNeting;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public boolean isLocalNeting() {
            return localNeting;
        }

        public void setLocalNeting(boolean localNeting) {
            this.localNeting = localNeting;
        }

        @Override
        public int compareTo(StudentBean another) {
            // When the flags differ they decide the order alone: the flagged student returns -1
            // and sorts first, whatever its account number.
            if (localNeting != another.localNeting) {
                return localNeting ? -1 : 1;
            }
            // With equal flags, account numbers compare as strings, so "100" sorts before "20"
            // because '1' < '2'. String.valueOf turns a null account into the text "null", which
            // then compares like any other string instead of throwing.
            return String.valueOf(accountNo).compareTo(String.valueOf(another.accountNo));
        }
    }
}
