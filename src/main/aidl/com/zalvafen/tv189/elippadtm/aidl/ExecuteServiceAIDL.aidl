package com.zalvafen.tv189.elippadtm.aidl;

import com.zalvafen.tv189.elippadtm.aidl.TransmitEntity;
import com.zalvafen.tv189.elippadtm.aidl.UpgradeCallBackAIDL;

interface ExecuteServiceAIDL {
    TransmitEntity exchangeEntity(in TransmitEntity entity, UpgradeCallBackAIDL callback);
}
