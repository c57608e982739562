package com.miterix.swsdk.callback;

/**
 * Answer of SoundSdk.init: 0 on success, any other code on failure.
 */
public interface OnInitListener {
    void onFinish(int code);
}
