/*
 * Models a result made of a code, a message and an info payload. The payload is a TCommentContent
 * that holds a list of TeacherRemark entries, each with two counts and a remark text.
 * TeacherRemark and TCommentContent are non-static inner classes, so building one by hand needs an
 * enclosing instance, as in outer.new TeacherRemark().
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.List;

public class TeacherCommentBean {

    private String code;

    private TCommentContent info;

    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public TCommentContent getInfo() {
        return info;
    }

    public void setInfo(TCommentContent info) {
        this.info = info;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
   /**
    * countTeacherRemark and countTeacherRemarkAll are separate ints that default to 0, and no code
    * here checks one against the other.
    */
   public class TeacherRemark {
        private int countTeacherRemark;
        private int countTeacherRemarkAll;
        private String teacherRemark;

        public int getCountTeacherRemark() {
            return countTeacherRemark;
        }

        public void setCountTeacherRemark(int countTeacherRemark) {
            this.countTeacherRemark = countTeacherRemark;
        }

        public int getCountTeacherRemarkAll() {
            return countTeacherRemarkAll;
        }

        public void setCountTeacherRemarkAll(int countTeacherRemarkAll) {
            this.countTeacherRemarkAll = countTeacherRemarkAll;
        }

        public String getTeacherRemark() {
            return teacherRemark;
        }

        public void setTeacherRemark(String teacherRemark) {
            this.teacherRemark = teacherRemark;
        }
    }


    public class TCommentContent {

        /**
         * Null until set, so iterating an unset list throws NullPointerException.
         */
        private List<TeacherRemark> searchTeacherRemarkList;

        public List<TeacherRemark> getSearchTeacherRemarkList() {
            return searchTeacherRemarkList;
        }

        public void setSearchTeacherRemarkList(List<TeacherRemark> searchTeacherRemarkList) {
            this.searchTeacherRemarkList = searchTeacherRemarkList;
        }
    }


}
