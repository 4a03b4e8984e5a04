/*
 * Asks Android for runtime permissions and reports one of three outcomes to a listener.
 * Builder.activity must be set first. requestPermissionFeature checks each permission and calls
 * granted() at once when none are missing; otherwise it requests the missing ones. The owning
 * activity then has to pass its onRequestPermissionsResult arguments to RequestPermissionsResult,
 * which picks granted, denied or deniedNeverAsk.
 */
package com.fpt.tabletennis.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request: asks only for what is not yet granted and reports the outcome.
 */
public class Permission {
    /**
     * Tags the request so RequestPermissionsResult ignores results of other requests made by the
     * same activity.
     */
    private static final int REQUEST_CODE = 1000;

    public interface PermissionListener {
        void granted();

        void denied();

        void deniedNeverAsk();
    }

    public static class Builder {
        private Activity activity;
        private PermissionListener listener;

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public void requestPermissionFeature(String[] permissions, PermissionListener listener) {
            this.listener = listener;
            List<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                // Only permissions not yet held are asked for, so the system dialog never lists
                // one already granted.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                listener.granted();
            } else {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        public void RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            // An empty result array counts as not granted: with no entries neverAsk stays false,
            // and the listener gets denied().
            boolean allGranted = grantResults.length > 0;
            boolean neverAsk = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // A refusal for which no rationale should be shown is taken as "don't ask
                    // again"; one such permission is enough to report deniedNeverAsk instead of
                    // denied.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        neverAsk = true;
                    }
                }
            }
            if (allGranted) {
                listener.granted();
            } else if (neverAsk) {
                listener.deniedNeverAsk();
            } else {
                listener.denied();
            }
        }
    }
}
