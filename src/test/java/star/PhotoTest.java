/*
 * Covers the photo flows. md_open_xiangji uses the camera and md_open_xiangce uses the gallery; a
 * second argument of 1 adds a square crop. The camera flow asks for CAMERA under request code 100
 * when it is not granted, then starts ACTION_IMAGE_CAPTURE writing to a content URI of the app's
 * own authority. The result reaches the game as a JPEG through androidTakePhotoCb. The test writes
 * the picture into the output URI itself before delivering RESULT_OK, doing the camera app's part.
 */
package star;

import static android.Manifest.permission.CAMERA;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Test
    public void cameraAsksForPermissionThenSendsTheScaledPhoto() throws Exception {
        AppActivity activity = App.start();
        Util.md_open_xiangji("7", 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // only the permission screen is started, no camera yet
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Robolectric records the permission request as a started activity. After it is taken, the
        // queue is empty, which is how the test proves no camera intent went out.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The answer is delivered by hand, after granting in the shadow, because Robolectric never
        // answers on its own.
        activity.onRequestPermissionsResult(100, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority is the app's package name, so the camera writes through the app's own
        // provider.
        assertEquals(activity.getPackageName(), output.getAuthority());

        App.writePicture(output, 1200, 800);
        shadowOf(activity).receiveResult(camera, RESULT_OK, null);
        Bitmap sent = App.sentPhoto();
        assertEquals(480, sent.getWidth());
        // 1200x800 becomes 480x320: both sides are divided by 2.5, keeping the 3:2 ratio.
        assertEquals(320, sent.getHeight());
    }

    @Test
    public void customHeadCameraPhotoIsCroppedSquare() throws Exception {
        AppActivity activity = App.start();
        // Granting first skips the permission screen, so the camera is the next activity started.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        Util.md_open_xiangji("7", 1);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        App.writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 600, 400);
        shadowOf(activity).receiveResult(camera, RESULT_OK, null);

        // With 1, the camera result starts a UCrop screen under UCrop.REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Builds and sets up the UCrop activity from the app's intent. The test relies only on the
        // result it sets, which must be RESULT_OK.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        assertEquals(RESULT_OK, screen.getResultCode());
        shadowOf(activity).receiveResult(crop.intent, screen.getResultCode(), screen.getResultIntent());
        Bitmap sent = App.sentPhoto();
        assertEquals(400, sent.getWidth());
        // 600x400 comes back as 400x400, a square whose side is the shorter side.
        assertEquals(400, sent.getHeight());
    }

    @Test
    public void galleryPhotoIsSentAndCustomHeadGoesThroughTheSystemCrop() throws Exception {
        AppActivity activity = App.start();
        Uri picked = Uri.fromFile(new File(activity.getCacheDir(), "picked.png"));
        App.writePicture(picked, 300, 200);

        Util.md_open_xiangce("7", 0);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(activity).receiveResult(gallery, RESULT_OK, new Intent().setData(picked));
        // A 300-wide picture is sent at its own width.
        assertEquals(300, App.sentPhoto().getWidth());

        Util.md_open_xiangce("7", 1);
        gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // For the gallery with 1, the system crop action runs on the picked URI instead of UCrop.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                new File(cropped.getPath()).getParentFile());
        App.writePicture(cropped, 420, 400);
        shadowOf(activity).receiveResult(crop, RESULT_OK, null);
        // The 420x400 the crop wrote is sent at width 420, so the result is not squared again.
        assertEquals(420, App.sentPhoto().getWidth());
    }
}
