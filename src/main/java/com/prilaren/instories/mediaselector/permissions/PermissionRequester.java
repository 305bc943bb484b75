/*
 * Checks every permission first and, when all are granted, the platform is below Android M, or the
 * activity is not a FragmentActivity, answers at once with a one-value Observable. Otherwise it
 * finds or adds a headless RequestFragment under a fixed tag, hands it a new PublishSubject and
 * starts the system request; the fragment's result callback emits one value and completes. The
 * fragment holds one subject at a time, so a second request before the first answer replaces the
 * first subject.
 */
package com.prilaren.instories.mediaselector.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and reports the answer as an Observable: true when every
 * permission is granted. Already granted permissions answer at once; others are requested
 * through a headless fragment of the activity.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(activity instanceof FragmentActivity)) {
            // Below M the answer is true whatever the check found; on M and later without a
            // FragmentActivity it is false.
            return Observable.just(granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committed now so the fragment is attached before requestPermissions is called on it
            // below.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        // A PublishSubject emits only to subscribers already present, so the caller must subscribe
        // to the returned subject before the result callback runs.
        PublishSubject<Boolean> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.requestPermissions(permissions, 42);
        return subject;
    }

    /**
     * Receives the system's answer and passes it on.
     */
    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // An empty result array counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (subject != null) {
                subject.onNext(granted);
                subject.onComplete();
                // Cleared so a later callback without a new request emits nothing.
                subject = null;
            }
        }
    }
}
