package com.miterix.supersonic.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Asks for runtime permissions and calls back once per permission, granted or not. Permissions
 * already held are reported at once; the others after the system's permission dialog.
 * The activity must be a FragmentActivity.
 */
public class MyPermissionChecker {
    private final Activity mActivity;
    private final String[] mPermissions;
    private PermissionCallBack mCallBack;

    public MyPermissionChecker(Activity activity, String... permissions) {
        mActivity = activity;
        mPermissions = permissions;
    }

    public void setCallBack(PermissionCallBack callBack) {
        mCallBack = callBack;
    }

    public void checkPermission() {
        new RxPermissions((FragmentActivity) mActivity).requestEach(mPermissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (mCallBack == null) {
                            return;
                        }
                        if (permission.granted) {
                            mCallBack.onPermissionOk(permission);
                        } else {
                            // Denied with no rationale to show: the user chose not to be asked again.
                            mCallBack.onPermissionCancel(permission, !permission.shouldShowRequestPermissionRationale);
                        }
                    }
                });
    }

    public interface PermissionCallBack {
        void onPermissionOk(Permission permission);

        void onPermissionCancel(Permission permission, boolean neverAsk);
    }
}
