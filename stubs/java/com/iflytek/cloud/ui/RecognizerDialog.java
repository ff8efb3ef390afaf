/* Stand-in for the iFlytek speech SDK (a microphone and a cloud service): the "spoken" text comes from system property iflytek.speech. */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import android.os.Bundle;

/**
 * Passes only onResult and onError from its SpeechRecognizer to the listener set before show();
 * unlike iFlytek's RecognizerDialog, show() opens no window.
 */
public class RecognizerDialog {
    private final SpeechRecognizer recognizer;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RecognizerDialogListener target = listener;
        recognizer.startListening(new RecognizerListener() {
            public void onVolumeChanged(int volume, byte[] data) {
            }

            public void onBeginOfSpeech() {
            }

            public void onEndOfSpeech() {
            }

            public void onResult(RecognizerResult result, boolean isLast) {
                if (target != null) target.onResult(result, isLast);
            }

            public void onError(SpeechError error) {
                if (target != null) target.onError(error);
            }

            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }
}
