package com.miterix.swsdk.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Transient, transparent activity the SDK starts when it needs an Activity (for example to ask for
 * a permission) from a non-Activity context. It never becomes the app's current page.
 */
public class ShadowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
