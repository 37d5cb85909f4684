/*
 * Each getLocalBooks call rebuilds two static lists, the fully downloaded books and their ids, by
 * scanning the index files that FileUtils3.getFilePaths finds in the download directory. Each
 * index with status book_finish leads to that book's bookId/bookId.txt file. The info field of
 * that file is parsed with Gson into a BookBean, and the list is sorted by bookId.
 * markRelatedDownloaded reads bookIds, so it reflects only the last getLocalBooks call.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.BookLocalBean;
import com.zalvafen.tv189.elipcomlib.beans.DownLoadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class BookLoader {

    /**
     * Reused across calls: getLocalBooks clears and refills this same list, so a list a caller got
     * earlier changes on the next call.
     */
    public static ArrayList<BookBean> books = null;
    public static ArrayList<String> bookIds = new ArrayList<>(); // 已下载图书的BookId集合

    public static ArrayList<BookBean> getLocalBooks(){
        bookIds.clear();
        if(books != null){
            books.clear();
        } else {
            books = new ArrayList<BookBean>();
        }

        ArrayList<String> locaBooksJson = FileUtils3.getFilePaths(DownLoadBean.getDownloadDir());
        if(null != locaBooksJson){
            for(int i=0;i<locaBooksJson.size();i++){
                // Index files are parsed with fastjson; entries that parse to null or have any
                // other status are skipped.
                BookLocalBean bookLocalBean = JSONObject.parseObject(FileUtils3.readFile(locaBooksJson.get(i),"UTF-8").toString(),BookLocalBean.class);
                if(null != bookLocalBean && "book_finish".equals(bookLocalBean.getStatus())){
                    String path = DownLoadBean.getDownloadDir() + bookLocalBean.getBookId()+ "/"+ bookLocalBean.getBookId() + ".txt";
                    String bookStr = FileUtils3.readFile(path,"UTF-8").toString();
                    try{
                        // Only JSONException is caught, so a book whose text isn't valid JSON is
                        // skipped. Errors from elsewhere in this loop, such as Gson, propagate
                        // out.
                        org.json.JSONObject jsBook = new org.json.JSONObject(bookStr);
                        if(jsBook.has("info")){
                            String bookInfo = jsBook.getString("info");
                            Gson gson = new Gson();
                            BookBean bookBeanDec= gson.fromJson(bookInfo,BookBean.class);
                            bookBeanDec.setSdPath(DownLoadBean.getDownloadDir() + bookLocalBean.getBookId());
                            bookIds.add(bookBeanDec.getBookId());
                            books.add(bookBeanDec);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                 }
            }
        }
        if(null != books&&books.size()>0){
            // Compares bookIds as strings, so "10" sorts before "9".
            Collections.sort(books, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBooks((BookBean) lhs, (BookBean) rhs);
                }

                public int compareBooks(BookBean book1,BookBean book2){
                    return book1.getBookId().compareTo(book2.getBookId());
                }
            });
        }
        return books;
    }

    /**
     * 标记是否已下载“相关图书”下载标记
     * @param bookBean
     */
    public static void markRelatedDownloaded(BookBean bookBean) {
        // Only sets the flag to 1 when the related id is present; it never clears the flag.
        if(bookIds.contains(bookBean.getRelatedBookId())){
            bookBean.setRelativeBookHasDown(1);
        }

    }
}
