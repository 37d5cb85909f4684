package com.zalvafen.tv189.elippadtm.aidl;

interface UpgradeCallBackAIDL {
    void onUpgradeProgress(String progress, int appType);
}
