// Stands in for iFlytek MSC's InitListener (com.iflytek.cloud); the callers pass none.
package com.iflytek.cloud;

public interface InitListener {
}
