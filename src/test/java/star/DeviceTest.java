/*
 * Exercises Util's device helpers on a started app. These are the clipboard round trip, a device
 * id that survives a restart plus a changed ANDROID_ID, the device info string, screen
 * orientation, vibration, and the encrypt and decrypt pair.
 */
package star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void clipboardGivesTheCopiedTextBack() throws Exception {
        App.start();
        Util.md_chipboard_copy("table 42");
        Util.md_chipboard_refresh();
        assertEquals("table 42", Util.md_chipboard_get());
    }

    @Test
    public void deviceIdStaysAcrossCallsRestartsAndALostIdFile() throws Exception {
        AppActivity activity = App.start();
        String id = Util.md_device_id();
        assertEquals(id, Util.md_device_id());

        String idFile = "aray/cache/devices/STARRUMMY_GAME";
        // The non-short-circuit | makes both deletes run. The assertion needs only one of them to
        // succeed, since the id file may sit in external storage or in the app's files dir.
        assertTrue(new File(Environment.getExternalStorageDirectory(), idFile).delete()
                | new File(activity.getFilesDir(), idFile).delete());
        // With the file gone and ANDROID_ID changed, the id after the restart must still equal the
        // first one, so it cannot be rebuilt from either of those.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        App.start();
        assertEquals(id, Util.md_device_id());

        // Brand, model and release version joined by underscores.
        assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE, Util.md_device_info());
    }

    @Test
    public void screenTurnsAndTheVibratorRuns() throws Exception {
        AppActivity activity = App.start();
        Util.md_screen_rotate(true);
        // true asks for sensor landscape; false, below, asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Util.md_screen_rotate(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Util.md_open_vibrator(300);
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        // The 300 ms passed in reaches the vibrator unchanged.
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void encryptThenDecryptGivesTheTextBack() throws Exception {
        App.start();
        String key = "0123456789abcdef";
        String secret = Util.encrypt("score 1200", key);
        assertNotEquals("score 1200", secret);
        assertEquals("score 1200", Util.decrypt(secret, key));
        // Text that is valid Base64 but does not decrypt under the key gives null rather than an
        // exception.
        assertNull(Util.decrypt("bm90IGEgY2lwaGVydGV4dA==", key));
    }
}
