// Stand-in for the iflytek speech SDK's error type (the SDK is not available here); callers only
// test it for null.
package com.iflytek.cloud.speech;

public class SpeechError {
}
