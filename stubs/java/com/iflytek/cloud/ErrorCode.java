/* Stand-in for the iFlytek speech SDK (a microphone and a cloud service): the "spoken" text comes from system property iflytek.speech. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int MSP_ERROR_NO_DATA = 10118;
}
