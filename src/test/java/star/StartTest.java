/*
 * Checks what App.start leaves in place once the launcher activity's setup has run. That covers
 * Util holding the activity, the keep-screen-on window flag, the API location, Facebook and
 * AppsFlyer inits, and the install referrer read at start-up. The referrer values come from
 * InstallReferrerClient, which reports an organic install at the package's first install time.
 */
package star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRunsTheInitsAndKeepsTheScreenOn() throws Exception {
        AppActivity activity = App.start();

        assertSame(activity, Util.getContext());
        // A bitmask test, so other window flags may be set as well.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // API.init: the location manager is there (no location permission yet)
        assertEquals(false, API.isProviderEnabled());
        // API.fb_init: the events logger takes events
        API.md_fb_zdy_event("start", "p", "v");
        assertEquals("start value=1.0 p=v", ShadowLog.getLogsForTag(AppEventsLogger.TAG).get(0).msg);
        // af_init: the AppsFlyer start has handed on the organic conversion data
        assertEquals("Organic", API.md_af_status());
        // Non-empty shows the referrer was read during start, before any game call.
        assertNotEquals("", API.getGoogleReferrerStr());
    }

    @Test
    public void installReferrerIsReadAtStart() throws Exception {
        AppActivity activity = App.start();

        JSONObject referrer = new JSONObject(API.getGoogleReferrerStr());
        assertEquals(InstallReferrerClient.ORGANIC_REFERRER, referrer.getString("referrerUrl"));
        // clickTime is 0 for an organic install.
        assertEquals(0, referrer.getLong("clickTime"));
        long firstInstall = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).firstInstallTime / 1000;
        assertEquals(firstInstall, referrer.getLong("installTime"));
        assertEquals(false, referrer.getBoolean("isLaunched"));
    }
}
