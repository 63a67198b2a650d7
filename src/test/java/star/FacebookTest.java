/*
 * Covers the Facebook bridge: sign-in through the Facebook app's screen, the share dialog for
 * links and photos, event logging, and the attribution id. Sign-in needs the Facebook package
 * installed with App.install. Without it the game is told the app is missing and nothing is
 * started. User info is asked for separately through md_fb_login_cb and only shows up after the
 * main looper runs. Results are read from App.lastScript and from ShadowLog under
 * AppEventsLogger.TAG.
 */
package star;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_FIRST_USER;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The name holds an apostrophe so the test can show it escaped as \' in the script. The nested
     * picture.data.url becomes the third argument.
     */
    private static final String PROFILE = "{\"id\":\"42\",\"name\":\"O'Neil\",\"token_for_business\":\"biz7\","
            + "\"picture\":{\"data\":{\"url\":\"https://graph.example/p.jpg\"}}}";

    /** Signs in through the Facebook app's screen, which answers with resultCode and the profile. */
    private static void signIn(AppActivity activity, String type, int resultCode, String profile) {
        API.md_fb_login(type);
        // getNextStartedActivityForResult takes the intent off the shadow's queue, so each signIn
        // sees the screen started by its own login call.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.FACEBOOK_APP, screen.getPackage());
        // receiveResult delivers to the activity's onActivityResult with the request code that
        // this intent was started with.
        shadowOf(activity).receiveResult(screen, resultCode,
                new Intent().putExtra(LoginManager.EXTRA_PROFILE, profile));
    }

    private static String userInfo() {
        API.md_fb_login_cb("");
        // The reply is posted to the main looper, so idle() must run before lastScript can show
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return App.lastScript();
    }

    @Test
    public void signInAndBindHandTheUserToTheGame() throws Exception {
        AppActivity activity = App.start();
        App.install(LoginManager.FACEBOOK_APP);

        signIn(activity, "login", RESULT_OK, PROFILE);
        assertEquals("ryyl.platform.loginToFacebookCB('true')", App.lastScript());
        // The arguments are business token, name, picture URL, then id. The space after the second
        // and third commas is part of the expected format.
        assertEquals("ryyl.platform.getFacebookUserInfoToLogin('biz7','O\\'Neil', "
                + "'https://graph.example/p.jpg', '42')", userInfo());

        signIn(activity, "bind", RESULT_OK, "{\"id\":\"43\",\"name\":\"Ann\",\"token_for_business\":\"biz8\"}");
        // Binding uses a different callback. A profile with no picture gives an empty URL rather
        // than an error.
        assertEquals("ryyl.platform.getFacebookUserInfoToBind('biz8','Ann', '', '43')", userInfo());
    }

    @Test
    public void signInWithoutTheAppOrWithoutSuccess() throws Exception {
        AppActivity activity = App.start();
        API.md_fb_login("login");
        assertEquals("ryyl.platform.uninstallFBCB()", App.lastScript());
        // When the package is missing, nothing is started at all, not just the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        App.install(LoginManager.FACEBOOK_APP);
        signIn(activity, "login", RESULT_CANCELED, null);
        assertEquals("ryyl.platform.loginToFacebookCB('false')", App.lastScript());
        // Any result code other than RESULT_OK counts as failure, including RESULT_FIRST_USER.
        signIn(activity, "login", RESULT_FIRST_USER, null);
        assertEquals("ryyl.platform.loginToFacebookCB('false')", App.lastScript());
    }

    @Test
    public void shareShowsALinkOrAPhoto() throws Exception {
        AppActivity activity = App.start();
        // An empty image path shares a link, with the link and the hashtag in separate extras.
        Util.md_platform_share("Facebook", "https://game.example/r/1", "Play with me", "#rummy", "");
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialog.ACTION_SHARE, shown.getAction());
        assertEquals("https://game.example/r/1", shown.getStringExtra(ShareDialog.EXTRA_LINK));
        assertEquals("#rummy", shown.getStringExtra(ShareDialog.EXTRA_HASHTAG));

        File image = new File(activity.getFilesDir(), "shot.png");
        App.writePicture(Uri.fromFile(image), 64, 48);
        Util.md_platform_share("Facebook", "https://game.example/r/1", "Play with me", "#rummy", image.getPath());
        shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With an image, the link is appended straight onto the hashtag with no separator. The
        // picture goes in EXTRA_PHOTOS at its written width of 64, so it is not scaled.
        assertEquals("#rummyhttps://game.example/r/1", shown.getStringExtra(ShareDialog.EXTRA_HASHTAG));
        List<Bitmap> photos = shown.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        assertEquals(64, photos.get(0).getWidth());
    }

    @Test
    public void eventsReachTheLogger() throws Exception {
        App.start();
        API.md_fb_log_event("gold_100", "Gold pack", "shop", 99);
        API.md_fb_zdy_event("level_up", "level", "7");

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(AppEventsLogger.TAG);
        // For md_fb_log_event, the price 99 becomes value 99.0 and the first two arguments become
        // content and content id. The third argument, "shop", is not in the logged message.
        // Content type and currency are fixed.
        assertEquals("fb_mobile_add_to_cart value=99.0 fb_content=gold_100 fb_content_id=Gold pack "
                + "fb_content_type=product fb_currency=INR", events.get(0).msg);
        // A custom event always logs value 1.0 plus the single key and value it was given.
        assertEquals("level_up value=1.0 level=7", events.get(1).msg);
    }

    @Test
    public void attributionIdIsTheAdIdElseTheFacebookAppsElseEmpty() throws Exception {
        App.start();
        // On the main thread, with no attribution provider present, the result is an empty string.
        assertEquals("", API.md_fb_get_id());

        Robolectric.setupContentProvider(App.FacebookAttribution.class, App.FacebookAttribution.AUTHORITY);
        assertEquals(App.FacebookAttribution.ID, API.md_fb_get_id());

        // A one-element array lets the anonymous Runnable hand its result back, since it can only
        // capture effectively final locals. join() makes the write visible here.
        final String[] offMainThread = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                offMainThread[0] = API.md_fb_get_id();
            }
        });
        thread.start();
        thread.join();
        assertFalse(offMainThread[0].isEmpty());
        // Off the main thread the id is non-empty and differs from the provider's value, so the
        // provider is not what answers there.
        assertNotEquals(App.FacebookAttribution.ID, offMainThread[0]);
    }
}
