/*
 * Request-code and permission-name constants for runtime permission requests; each request code is
 * a distinct int, so a result callback can tell the requests apart.
 */
package com.miterix.supersonic.utils;

import android.Manifest;

public interface PermissionParas {
    String AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
    String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    String CALL_PHONE_PERMISSION = Manifest.permission.CALL_PHONE;

    // 申请权限的请求码
    int CODE_EXTERNAL_STORAGE_PERMISSION = 100;
    int CODE_LOCATION_PERMISSION = 101;
    int CODE_AUDIO_PERMISSION = 102;
    int CODE_LOCATION_PERMISSION_FRAGMENT = 108;
    int CODE_AUDIO_LOCATION_PERMISSION = 103;
    int CODE_CAMERA_PERMISSION = 104;
    int CODE_READ_PHONE_STATE_PERMISSION = 106;
    int CODE_CALL_PHONE_PERMISSION = 107;
    /**
     * The audio and location permission names, grouped so both can be asked for in one request.
     */
    String[] AUDIO_LOCATION_PERMISSION = {AUDIO_PERMISSION,LOCATION_PERMISSION};

}
