package com.miterix.swsdk.config;

/**
 * Settings of the sound SDK. Strings are never null: before init the pid and the device number
 * are "".
 */
public class SoundSdkParams {
    private String pid = "";
    private String pkey = "";
    private String miterixNo = "";
    private String metaMsg = "";
    /**
     * Keep listening after a result; when false the caller stops after each result.
     */
    private boolean keepStart = false;
    private boolean userAgreePolicy = false;
    private double latitude;
    private double longitude;
    /**
     * AES keys (16 characters) that the BLE and the Wi-Fi Direct relays seal frames with. They are
     * the app's settings, not the SDK's code, and every device that relays must hold the same ones.
     */
    private String bleRelayKey = "";
    private String wifiRelayKey = "";

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid == null ? "" : pid;
    }

    public String getPkey() {
        return pkey;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey == null ? "" : pkey;
    }

    /**
     * The sonic device number the registration service issued; "" until then.
     */
    public String getMiterixNo() {
        return miterixNo;
    }

    public void setMiterixNo(String miterixNo) {
        this.miterixNo = miterixNo == null ? "" : miterixNo;
    }

    public String getMetaMsg() {
        return metaMsg;
    }

    public SoundSdkParams setMetaMsg(String metaMsg) {
        this.metaMsg = metaMsg == null ? "" : metaMsg;
        return this;
    }

    public boolean isKeepStart() {
        return keepStart;
    }

    public void setKeepStart(boolean keepStart) {
        this.keepStart = keepStart;
    }

    /**
     * Marks the privacy policy as accepted by the user.
     */
    public void setUserAgreePolicy() {
        userAgreePolicy = true;
    }

    public boolean isUserAgreePolicy() {
        return userAgreePolicy;
    }

    public void updateGpsInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getBleRelayKey() {
        return bleRelayKey;
    }

    public String getWifiRelayKey() {
        return wifiRelayKey;
    }

    public void setRelayKeys(String bleRelayKey, String wifiRelayKey) {
        this.bleRelayKey = bleRelayKey == null ? "" : bleRelayKey;
        this.wifiRelayKey = wifiRelayKey == null ? "" : wifiRelayKey;
    }
}
