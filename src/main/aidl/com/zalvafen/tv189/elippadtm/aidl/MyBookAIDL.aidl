package com.zalvafen.tv189.elippadtm.aidl;

interface MyBookAIDL {
    void setSortOrder(int state);
    void deleteBook(int progress);
}
