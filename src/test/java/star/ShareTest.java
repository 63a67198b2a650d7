/*
 * Covers Util's share helpers. md_platform_share targets one installed app by platform name and
 * attaches an image through the app's own content URI. When that app is missing, it reports
 * uninstall to the game instead. md_share sends plain text through the system chooser.
 */
package star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Expects a chooser and unwraps the intent inside it. getNextStartedActivity also takes the
     * chooser off the shadow's queue.
     */
    private static Intent shared(AppActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareGoesToTheInstalledAppWithTheImage() throws Exception {
        AppActivity activity = App.start();
        App.install("com.whatsapp");
        File image = new File(activity.getFilesDir(), "invite.png");
        App.writePicture(Uri.fromFile(image), 32, 32);

        Util.md_platform_share("WhatsApp", "https://game.example/r/1", "Join my table", "Invite", image.getPath());
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The text is the message, a space, then the link. The fourth argument, "Invite", is not
        // part of it.
        assertEquals("Join my table https://game.example/r/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName(), stream.getAuthority());
        // The image goes out as a content URI of the app's authority that the resolver can open.
        assertNotNull(activity.getContentResolver().openInputStream(stream));
    }

    @Test
    public void missingAppIsReportedAndPlainShareUsesTheChooser() throws Exception {
        AppActivity activity = App.start();
        Util.md_platform_share("Twitter", "https://game.example/r/1", "Join my table", "Invite", "");
        assertEquals("ryyl.platform.shareMobCallback('uninstall')", App.lastScript());
        // Twitter is not installed, so only the uninstall callback is sent and no activity is
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Util.md_share("https://game.example/r/1", "Join my table", "Invite");
        Intent send = shared(activity);
        assertEquals("text/plain", send.getType());
        assertEquals("Join my table https://game.example/r/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
