/*
 * Covers location. md_open_gps asks for fine, coarse and internet permissions under request code
 * 10001, and registers for updates only after the result comes back. It picks the network provider
 * when GPS has no fix. md_location reports longitude then latitude. isProviderEnabled looks at
 * both providers, and md_gps_setting opens the system location settings. Robolectric does not
 * answer permission requests, so the test grants them in the shadow and calls
 * onRequestPermissionsResult itself.
 */
package star;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.INTERNET;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * assertArrayEquals compares element by element, so this order must match the order the app
     * requests.
     */
    private static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, INTERNET};

    private static Location location(double longitude, double latitude) {
        Location location = new Location(NETWORK_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void gpsAsksForPermissionsThenFallsBackToTheNetwork() throws Exception {
        AppActivity activity = App.start();
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));

        API.md_open_gps();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Nothing is registered while the permission answer is still pending.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // Granting in the shadow before the callback means permission checks made inside
        // onRequestPermissionsResult see the permissions as held.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Only the network provider has a last known fix.
        locations.setLastKnownLocation(NETWORK_PROVIDER, location(77.5, 12.9));
        activity.onRequestPermissionsResult(10001, PERMISSIONS,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});

        // no GPS fix: updates come from the network provider
        assertTrue(locations.getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        assertEquals(1, locations.getLocationUpdateListeners(NETWORK_PROVIDER).size());
        // Longitude first, joined by a comma with no space: 77.5,12.9.
        assertEquals("77.5,12.9", API.md_location());

        // Moves the clock 11 seconds forward before the next fix arrives; that fix is then
        // reported.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        locations.simulateLocation(location(78.5, 13.5));
        // Runs the main looper so the listener callback queued there is executed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("78.5,13.5", API.md_location());

        // stop() on the API instance removes every location listener it registered.
        Util.api_instance().stop();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void providersOffAndTheSettingsScreen() throws Exception {
        AppActivity activity = App.start();
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);

        locations.setProviderEnabled(GPS_PROVIDER, false);
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
        // False only while both providers are off; the network provider alone is enough to make it
        // true.
        assertFalse(API.isProviderEnabled());
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        assertTrue(API.isProviderEnabled());

        API.md_gps_setting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
