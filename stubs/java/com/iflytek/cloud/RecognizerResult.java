/* Stand-in for the iFlytek speech SDK (a microphone and a cloud service): the "spoken" text comes from system property iflytek.speech. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
