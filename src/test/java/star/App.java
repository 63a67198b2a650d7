/*
 * Gives the tests one shared way to launch the app and to observe it. start looks up the launcher
 * activity through the package manager's launch intent and runs it through Robolectric's full
 * setup. The other helpers either read back what the Java side handed to JavaScript or set up the
 * device. The scripts are read from ShadowLog under the bridge's tag, so the newest script is
 * always the last item in that list. The device setup covers installing other packages, writing
 * PNG pictures through the content resolver, and serving a fixed attribution id from a content
 * provider.
 */
package star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** Starts the app as Android does, from the manifest's launcher activity, and reads what reached the game. */
final class App {
    static AppActivity start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next statement would then throw a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast throws ClassCastException unless the launcher is an AppActivity. setup() runs
        // create, start, postCreate, resume and visible, so everything the activity does at
        // start-up has run before this returns.
        return (AppActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The last script that the Java side handed to the game's JavaScript. */
    static String lastScript() {
        List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        // Gives null rather than throwing when nothing has been logged under the tag yet.
        // sentPhoto turns that null into its own assertion message.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1).msg;
    }

    /** Installs another app that asks for the given permissions. */
    static void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This is a varargs parameter, so calling install with no permissions leaves an empty
        // array here, not null.
        info.requestedPermissions = permissions;
        // Installing through the shadow package manager is enough for later package lookups to
        // find the app; no APK is involved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Writes a picture of the given size, as the camera, a crop screen or the game would. */
    static void writePicture(Uri uri, int width, int height) throws IOException {
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri);
        // PNG ignores the quality argument. The bitmap is blank, so only its width and height
        // matter to the code that later reads the picture back.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The photo that the last androidTakePhotoCb handed to the game. */
    static Bitmap sentPhoto() {
        String script = lastScript();
        String prefix = "ryyl.platform.androidTakePhotoCb('";
        if (script == null || !script.startsWith(prefix)) {
            throw new AssertionError("no photo was sent: " + script);
        }
        // Strips the prefix and the last two characters. For a script of the form prefix, Base64
        // text, then the closing quote and parenthesis, this leaves only the Base64 text.
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - 2), Base64.DEFAULT);
        // FF D8 opens every JPEG. writePicture only ever writes PNG, so passing this check shows
        // the app re-encoded the picture before sending it. An empty payload fails on the array
        // index here, not on the assertion.
        if (jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) {
            throw new AssertionError("the photo is not a JPEG");
        }
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Plays the Facebook app's attribution id provider. */
    public static class FacebookAttribution extends ContentProvider {
        static final String AUTHORITY = "com.facebook.katana.provider.AttributionIdProvider";
        static final String ID = "fb-attribution-id";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"aid"});
            cursor.addRow(new Object[]{ID});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are refused: insert returns null, and delete and update report zero rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
