package com.zalvafen.tv189.elippadtm.aidl;

parcelable LiteBookItem;
