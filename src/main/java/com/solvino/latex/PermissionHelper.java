/*
 * Runs runtime permission requests one at a time for activities that extend PermissionActivity. A
 * request first splits the asked permissions into held and missing. Only the missing ones go to
 * the system dialog, tagged with a random request code and remembered as an active request.
 * Requests made while one is pending wait in a first-in, first-out queue. The activity passes each
 * result to handleResult, which finds the matching active request, reports granted or denied to
 * its callback and starts the next queued request.
 */
package com.solvino.latex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class PermissionHelper {

    public interface PermissionCallback {
        public void onGranted();
        public void onDenied();
    }

    public static class PermissionActivity extends android.support.v7.app.AppCompatActivity {
        /**
         * Created with the activity itself; the weak reference inside does not keep the activity
         * alive.
         */
        PermissionHelper.PermissionRequester requester = new PermissionHelper.PermissionRequester(this);
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Every result reaches the requester, whatever its code.
            requester.handleResult(requestCode,permissions,grantResults);
        }

        /**
         * This overload takes a callback and is distinct from the platform method that takes an
         * int request code.
         */
        public void requestPermissions(String[] permissions, PermissionCallback callback) {
            requester.startRequest(permissions, callback);
        }
    }

    private static class PermissionRequester {

        // quick request for location
        public static final String[] LOCATION_PERMISSIONS = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        WeakReference<Activity> activityRef;
        Random random = new Random();

        ArrayList<ActiveRequest> activeRequests = new ArrayList<>();
        /**
         * True from the moment a request starts until its result is handled; while it is true, new
         * requests are queued.
         */
        boolean requestInProgress = false;
        ArrayList<QueuedRequest> queue = new ArrayList<>();

        public PermissionRequester(Activity a) {
            activityRef = new WeakReference<Activity>(a);
        }

        private class QueuedRequest {
            String[] permissions;
            PermissionCallback callback;
            public QueuedRequest(String[] newPermissions, PermissionCallback newCallback) {
                permissions = newPermissions;
                callback = newCallback;
            }
            public String[] getPermissions() {
                return permissions;
            }
            public PermissionCallback getCallback() {
                return callback;
            }
        }

        private class ActiveRequest {
            String[] permissions;
            PermissionCallback callback;
            int requestCode;
            public ActiveRequest(int newRequestCode, PermissionCallback newCallback, String[] newPermissions) {
                callback = newCallback;
                requestCode = newRequestCode;
                permissions = newPermissions;
            }
            public String[] getPermissions() {
                return permissions;
            }
            public PermissionCallback getCallback() {
                return callback;
            }
            public int getRequestCode() {
                return requestCode;
            }
        }

        /**
         * Starts the oldest queued request, but only when none is in progress.
         */
        private void processNext() {
            if (queue.size() > 0 && !requestInProgress) {
                QueuedRequest next = queue.remove(0);
                startRequest(next.getPermissions(),next.getCallback());
            }
        }

        private void startRequest(String[] permissions, PermissionCallback callback) {

            // if we're already requesting something put it in the queue
            if (requestInProgress) {
                queue.add(new QueuedRequest(permissions,callback));
            } else {
                requestInProgress = true;

                ArrayList<String> missingPermissions = new ArrayList<>();
                ArrayList<String> havePermissions = new ArrayList<>();
                // Permissions already held are dropped. A request for one held and one missing
                // permission shows the dialog only for the missing one.
                for (int i = 0; i < permissions.length; i++) {
                    if (hasPermission(activityRef.get(),permissions[i])) {
                        havePermissions.add(permissions[i]);
                    } else {
                        missingPermissions.add(permissions[i]);
                    }
                }
                if (missingPermissions.size() > 0) {
                    String[] missingPermissionsString = missingPermissions.toArray(new String[missingPermissions.size()]);
                    // nextInt(255) gives a code from 0 to 254.
                    int requestCode = random.nextInt(255);
                    activeRequests.add(new ActiveRequest(requestCode,callback,missingPermissionsString));
                    ActivityCompat.requestPermissions(activityRef.get(), missingPermissionsString, requestCode);
                } else {
                    // With nothing missing there is no dialog, so the slot is freed. The next
                    // queued request then starts before this callback's onGranted runs.
                    requestInProgress = false;
                    processNext();
                    callback.onGranted();
                }
            }
        }

        public static boolean hasPermission(Context c, String permission) {
            return ContextCompat.checkSelfPermission(c, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }

        public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
            if (grantResults != null && grantResults.length > 0) {
                // Searches newest first. A match needs the same code and a permissions array equal
                // to the one sent, element by element and in the same order.
                for (int i = activeRequests.size() - 1; i >= 0; i--) {
                    if (requestCode == activeRequests.get(i).getRequestCode() && Arrays.equals(permissions,activeRequests.get(i).getPermissions())) {
                        ArrayList<String> granted = new ArrayList<>();
                        ArrayList<String> denied = new ArrayList<>();
                        for (int k = 0; k < permissions.length; k++) {
                            if (grantResults[k] == PackageManager.PERMISSION_GRANTED) {
                                granted.add(permissions[k]);
                            } else {
                                denied.add(permissions[k]);
                            }
                        }
                        // Any single grant counts as success: with one permission granted and one
                        // denied, only onGranted runs.
                        if (granted.size() > 0) {
                            activeRequests.get(i).getCallback().onGranted();
                        } else if (denied.size() > 0) {
                            activeRequests.get(i).getCallback().onDenied();
                        }
                        // Removing the entry and clearing the flag before processNext lets the
                        // next queued request start at once.
                        activeRequests.remove(i);
                        requestInProgress = false;
                        processNext();
                        break;
                    }
                }
            } else {
                // Empty results mean the request was interrupted, which counts as denied.
                for (int i = activeRequests.size() - 1; i >= 0; i--) {
                    // Here only the request code is compared.
                    if (requestCode == activeRequests.get(i).getRequestCode()) {
                        activeRequests.get(i).getCallback().onDenied();
                        activeRequests.remove(i);
                        break;
                    }
                }
                // The flag is cleared and the queue advanced even when no active request matched.
                requestInProgress = false;
                processNext();
            }
        }
    }
}
