package com.zalvafen.tv189.elippadtm.aidl;

import com.zalvafen.tv189.elippadtm.aidl.BookManagerAIDL;
import com.zalvafen.tv189.elippadtm.aidl.MyBookAIDL;

interface BackgroundDownload {
    void registerListener(BookManagerAIDL callback);
    void registerObserver(MyBookAIDL callback);
    void addTask(String bookId);
    void removeTask(String bookId);
    void setPaused(String bookId, boolean paused);
    Map getTasks();
    void clearTasks();
}
