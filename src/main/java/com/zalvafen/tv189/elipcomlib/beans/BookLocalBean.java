/*
 * Mutable record of a book's local state: its id, a status string and a boolean flag.
 */
package com.zalvafen.tv189.elipcomlib.beans;

/**
 * 本地书籍状态（<书目录>/config.txt、bookinfo.txt）
 */
public class BookLocalBean {
    private String bookId;
    private String status;
    private boolean flag;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
