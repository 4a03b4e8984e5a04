/*
 * Checks Permission.Builder. It requests only the permissions not yet granted, then maps the
 * results passed to RequestPermissionsResult onto the listener. A denial reports deniedNeverAsk
 * when the platform would show no rationale and denied when it would. A grant reports granted, and
 * when everything is already granted the listener hears granted at once with no request made.
 */
package com.fpt.tabletennis.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.fpt.tabletennis.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionTest extends AppTestBase {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void requestAsksOnlyMissingAndReportsGrantedDeniedNeverAsk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> outcomes = new ArrayList<>();
        Permission.PermissionListener listener = new Permission.PermissionListener() {
            public void granted() { outcomes.add("granted"); }
            public void denied() { outcomes.add("denied"); }
            public void deniedNeverAsk() { outcomes.add("deniedNeverAsk"); }
        };
        // READ is granted beforehand, so the request below must ask for WRITE alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        Permission.Builder builder = new Permission.Builder().activity(activity);
        builder.requestPermissionFeature(new String[]{READ, WRITE}, listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Denied while no rationale is set is read as "never ask again", giving deniedNeverAsk.
        builder.RequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // The same denial with a rationale now shown gives plain denied.
        builder.RequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        builder.RequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Both permissions are granted now, so a new request calls granted directly. The four
        // outcomes are listed in call order.
        new Permission.Builder().activity(activity).requestPermissionFeature(new String[]{READ, WRITE}, listener);
        assertEquals(Arrays.asList("deniedNeverAsk", "denied", "granted", "granted"), outcomes);
    }
}
