package com.zalvafen.tv189.elippadtm.aidl;

import com.zalvafen.tv189.elippadtm.aidl.LiteBookItem;

interface BookManagerAIDL {
    void addToShelf(in LiteBookItem item, String bookId, int type);
    void startDownload(in LiteBookItem item, String bookId, int type);
    void stopAll();
    void resumeDownload(in LiteBookItem item, String bookId, int type);
    void cancelDownload(String bookId, int type);
    void pauseDownload(in LiteBookItem item, String bookId, int type);
    void onStopped(in LiteBookItem item, String bookId, int type);
}
