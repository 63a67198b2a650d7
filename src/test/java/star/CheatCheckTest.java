/*
 * Checks Util's three cheat detectors against conditions the test sets up. A VPN is judged by
 * tunnel interfaces. An HTTPS proxy is judged by JVM system properties. Mock location is judged by
 * the secure setting together with an installed app that asks for ACCESS_MOCK_LOCATION and has a
 * running service. Each test starts the app before calling Util.
 */
package star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.NetworkInterface;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheatCheckTest {
    /**
     * getByName gives null when the host running the test has no such interface; that case counts
     * as down.
     */
    private static boolean up(String name) throws Exception {
        NetworkInterface networkInterface = NetworkInterface.getByName(name);
        return networkInterface != null && networkInterface.isUp();
    }

    @Test
    public void vpnIsAnUpTunnelInterface() throws Exception {
        App.start();
        // The expected value comes from the real host's interfaces, so the test holds whether or
        // not the machine has a VPN, as long as exactly tun0, tun1 and ppp0 are the interfaces
        // checked.
        assertEquals(up("tun0") || up("tun1") || up("ppp0"), Util.is_open_vpn());
    }

    @Test
    public void proxyNeedsHostAndPort() throws Exception {
        App.start();
        try {
            System.setProperty("https.proxyHost", "localhost");
            // The host alone is not enough: with no https.proxyPort set, the check stays false.
            assertFalse(Util.is_open_wifi());
            System.setProperty("https.proxyPort", "8888");
            assertTrue(Util.is_open_wifi());
        } finally {
            // System properties are shared across the whole JVM, so they are cleared in finally to
            // keep later tests from seeing a proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void mockLocationsCountOnlyWithARunningMockApp() throws Exception {
        AppActivity activity = App.start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // With the setting at "0", the check is false before any mock app exists.
        assertFalse(Util.is_open_sgps());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        App.install("com.example.fakegps", "android.permission.ACCESS_MOCK_LOCATION");
        // An installed app that asks for ACCESS_MOCK_LOCATION but has no running service does not
        // count.
        assertFalse(Util.is_open_sgps());

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.fakegps", "com.example.fakegps.MockService");
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
        // The check turns true only once a running service belongs to the same package as that
        // app.
        assertTrue(Util.is_open_sgps());
    }
}
