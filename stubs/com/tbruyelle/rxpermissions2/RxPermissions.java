/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions): runtime permission requests
 * over RxJava2. On subscription, permissions the app holds (checkSelfPermission) are answered at once;
 * the others are asked of the system through a headless fragment's requestPermissions and answered
 * from its onRequestPermissionsResult. Call it on the main thread; answers come on the main thread.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    /** Request fragments added but not attached yet (findFragmentByTag finds them only once attached). */
    private static final Map<FragmentActivity, RequestFragment> sAdding = new WeakHashMap<>();

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Emits true once when every permission is granted, else false.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission permission : results) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /**
     * Emits one Permission for each permission asked, then completes. Held permissions come first.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return doRequest(permissions);
            }
        });
    }

    private Observable<Permission> doRequest(String[] permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        RequestFragment fragment = null;
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                answers.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getFragment();
            }
            AsyncSubject<Permission> answer = fragment.mPending.get(name);
            if (answer == null) {
                // Not being asked already: ask now.
                answer = AsyncSubject.create();
                fragment.mPending.put(name, answer);
                toAsk.add(name);
            }
            answers.add(answer);
        }
        if (!toAsk.isEmpty()) {
            fragment.ask(toAsk.toArray(new String[0]));
        }
        return Observable.merge(answers);
    }

    private RequestFragment getFragment() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = sAdding.get(mActivity);
        }
        if (fragment == null) {
            fragment = new RequestFragment();
            sAdding.put(mActivity, fragment);
            // Not commitNow: callers may run inside a fragment's lifecycle, while the manager is busy.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Headless fragment that asks the system for permissions and receives the answers.
     */
    public static class RequestFragment extends Fragment {
        final Map<String, AsyncSubject<Permission>> mPending = new HashMap<>();
        /** Permission sets by request code, asked or waiting for the fragment to be attached. */
        private final SparseArray<String[]> mRequests = new SparseArray<>();
        private final List<Integer> mWaiting = new ArrayList<>();
        private int mNextCode;

        public RequestFragment() {
        }

        void ask(String[] names) {
            int requestCode = mNextCode;
            // Fragment request codes must fit in 8 bits.
            mNextCode = (mNextCode + 1) & 0xff;
            mRequests.put(requestCode, names);
            if (isAdded()) {
                requestPermissions(names, requestCode);
            } else {
                mWaiting.add(requestCode);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sAdding.remove(getActivity());
            for (Integer requestCode : mWaiting) {
                requestPermissions(mRequests.get(requestCode), requestCode);
            }
            mWaiting.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            String[] names = mRequests.get(requestCode);
            if (names == null) {
                return;
            }
            mRequests.remove(requestCode);
            // A cancelled request comes back empty: what it asked for is then not granted.
            List<String> answered = Arrays.asList(permissions);
            for (String name : names) {
                int index = answered.indexOf(name);
                boolean granted = index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED;
                AsyncSubject<Permission> answer = mPending.remove(name);
                if (answer != null) {
                    answer.onNext(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
                    answer.onComplete();
                }
            }
        }
    }
}
