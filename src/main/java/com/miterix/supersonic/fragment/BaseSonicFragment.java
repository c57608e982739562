/*
 * Fills each BaseFragment hook and receive callback with a neutral default: no content layout, no
 * page title and empty handlers. A subclass overrides only the parts it uses.
 */
package com.miterix.supersonic.fragment;

import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.callback.IReceiveCallback;

public class BaseSonicFragment extends BaseFragment implements IReceiveCallback {
    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public int getPageTitle() {
        return 0;
    }

    @Override
    public void onStartReceive() {

    }

    @Override
    public void onStopReceive() {

    }

    @Override
    public void onReceiveResult(SoundData soundData) {

    }

    @Override
    public void onReceiveError(SoundData soundData) {

    }

    @Override
    public void onUpdateResFinish() {

    }
}
