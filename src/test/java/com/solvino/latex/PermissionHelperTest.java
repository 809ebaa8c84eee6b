/*
 * Tests how MainActivity's permission requests report to a callback: held permissions grant at
 * once, and otherwise one request is asked at a time while later ones wait for a result. Results
 * are fed back by replaying the recorded request intent with names and grant codes. A single grant
 * among several permissions counts as granted, and a missing result counts as denied.
 */
package com.solvino.latex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;
    static final String CAMERA = Manifest.permission.CAMERA;
    static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * JUnit makes a new instance for each test, so each test starts with a freshly set-up
     * activity.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Appends each callback it receives, so no call leaves an empty string and a repeated call
     * would show the word twice.
     */
    static class Heard implements PermissionHelper.PermissionCallback {
        String what = "";
        public void onGranted() { what += "granted"; }
        public void onDenied() { what += "denied"; }
    }

    Heard request(String... permissions) {
        Heard heard = new Heard();
        activity.requestPermissions(permissions, heard);
        return heard;
    }

    String[] asked() {
        // Null means no permission request has been made.
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        return last == null ? null : last.requestedPermissions;
    }

    /** Delivers a result the way the system does, through the activity's permission dispatch. */
    void answer(int... results) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no results the data intent is null, as for a cancelled request; otherwise the names
        // are copied from the request so they pair in order with the given codes.
        Intent data = results.length == 0 ? null : new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void requestedPermissionResultReachesCallback() {
        Heard heard = request(FINE);
        assertArrayEquals(new String[] {FINE}, asked());
        answer(GRANTED);
        assertEquals("granted", heard.what);
    }

    @Test
    public void queuedRequestsWaitForAResultAndEmptyResultCountsAsDenied() {
        Heard first = request(CAMERA);
        Heard second = request(AUDIO);
        Heard third = request(FINE);
        // Only CAMERA is asked while AUDIO and FINE wait; each answer releases the next one, and
        // FINE is never answered, so the third callback hears nothing.
        assertArrayEquals(new String[] {CAMERA}, asked());
        answer(DENIED);
        assertEquals("denied", first.what);
        assertArrayEquals(new String[] {AUDIO}, asked());
        answer();
        assertEquals("denied", second.what);
        assertArrayEquals(new String[] {FINE}, asked());
        assertEquals("", third.what);
    }

    @Test
    public void heldPermissionsGrantAtOnceWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        Heard heard = request(CAMERA);
        assertEquals("granted", heard.what);
        assertNull(asked());
    }

    @Test
    public void partialGrantCountsAsGranted() {
        Heard heard = request(CAMERA, AUDIO);
        // One grant out of two is enough for onGranted.
        answer(DENIED, GRANTED);
        assertEquals("granted", heard.what);
    }
}
