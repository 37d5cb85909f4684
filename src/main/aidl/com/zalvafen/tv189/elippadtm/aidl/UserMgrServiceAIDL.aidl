package com.zalvafen.tv189.elippadtm.aidl;

interface UserMgrServiceAIDL {
    void checkUser();
}
