/*
 * Callback a receiver implements to hear when receiving starts, resources finish updating,
 * receiving stops, and results or errors arrive.
 */
package com.miterix.ui.oifisdk.callback;

import com.miterix.swsdk.bean.SoundData;

public interface IReceiveCallback {

    void onStartReceive();

    void onUpdateResFinish();

    void onStopReceive();

    void onReceiveResult(SoundData result);

    void onReceiveError(SoundData errorData);
}
