/* Stand-in for the iFlytek speech SDK (a microphone and a cloud service): the "spoken" text comes from system property iflytek.speech. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
