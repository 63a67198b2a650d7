/*
 * Bridges the game script layer and Android through static calls. It picks, crops and compresses
 * photos, shares text or images, reads and writes the clipboard, reports device details and a
 * persistent device id, and offers AES helpers and environment checks. Nearly every method reads
 * the Activity stored by init, so init must run first. A photo flow spans several calls: an
 * md_open_* method records Uid and _customHead and starts another activity, onActivityResult later
 * decodes the image, and bitmapToBase64 pushes a Base64 JPEG into the script on the GL thread.
 * Clipboard reads are asynchronous: md_chipboard_refresh fills clipStr on the UI thread, and
 * md_chipboard_get returns whatever is there at that moment.
 */
package star;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.Base64Utils;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Util {
    /**
     * Callback contract for location provider status, GPS status and position updates.
     */
    public interface GPS_Interface {
        void UpdateStatus(String provider, int status, Bundle extras);

        void UpdateGPSProviderStatus(int gpsStatus);

        void UpdateLocation(Location location);
    }

    /**
     * Both singletons are created on the first call to their getters, with no locking.
     */
    private static Util instance = null;
    private static API api_instance = null;
    private static Activity activity = null;
    /**
     * Holds the last text read by md_chipboard_refresh. It starts empty and is reset to empty at
     * the start of each refresh.
     */
    private static String clipStr = "";

    /**
     * Both values are set by the md_open_* calls and kept until the next such call. A _customHead
     * of 0 sends the picked image straight back; any other value sends it through a crop step
     * first.
     */
    static String Uid = "";
    static int _customHead = 0;
    /**
     * These are request codes for startActivityForResult. onActivityResult switches on them and on
     * UCrop.REQUEST_CROP, so they must stay distinct from that value.
     */
    private static final int PHOTO_Gallery = 0; // 相册
    private static final int PHOTO_Camera = 1;  // 相机
    private static final int PHOTO_Clip = 2;    // 裁剪
    private static int mChannelId = 3388;
    private static String mChannelName = "StarRummy";
    /**
     * The only request code onRequestPermissionsResult reacts to.
     */
    private static final int PERMISSION_CODE = 100;

    /**
     * takePicture writes tmpFile and contentUri, and the camera result branch reads them back.
     * createImageFile writes mSmallUri, and the PHOTO_Clip branch reads it.
     */
    private static File tmpFile;
    private static Uri contentUri;
    private static Uri mSmallUri;
    private static ClipboardManager clipboard;
    public static Vibrator myVibrator;

    public static API api_instance() {
        if( api_instance == null ) {
            api_instance = new API();
        }
        return api_instance;
    }

    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }

        return instance;
    }

    /**
     * Creates a file named by timestamp in the external cache and asks a camera app to write the
     * photo into it. The result returns to onActivityResult under PHOTO_Camera.
     */
    public static void takePicture() {
        try {
            // getExternalCacheDir returns null when external storage is unavailable. The exception
            // that follows is caught below, and no camera starts.
            File dir = getContext().getExternalCacheDir();
            tmpFile = new File(dir.getPath(), System.currentTimeMillis() + ".png");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // From API 23 the file is exposed through a FileProvider whose authority is the
            // package name, so the manifest must declare a provider with that authority. Older
            // versions pass a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android 6.0以上的相机处理
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), tmpFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            }
            getContext().startActivityForResult(intent, PHOTO_Camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the camera permission request is handled. A grant at index 0 restarts the capture; a
     * denial leaves the script with no callback.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            if (permissions.length > 0) {
                Log.d("PERMISSION_CODE", permissions[0]);
            }

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
        }
    }

    /**
     * Below API 22 this always reports the permission as held, so those devices go straight to the
     * camera.
     */
    private static boolean checkPermission(String permission) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Opens the camera, asking for the CAMERA permission first if it is missing. In that case the
     * capture resumes from onRequestPermissionsResult once the user grants it.
     */
    public static void md_open_xiangji(String uid, int customHead) {
        _customHead = customHead;
        // A null uid keeps the previous Uid instead of clearing it.
        if (uid != null) {
            Uid = uid;
        }
        if (checkPermission(Manifest.permission.CAMERA)) {// 已获得权限，可以使用相机
            takePicture();
        } else {
            ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CODE);
        }
    }

    // 相册
    public static void md_open_xiangce(String uid, int customHead) {
        _customHead = customHead;
        if (uid != null) {
            Uid = uid;
        }
        // The chosen image's Uri comes back in data.getData() under PHOTO_Gallery.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        getContext().startActivityForResult(intent, PHOTO_Gallery); // 打开相册
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory and records it as mSmallUri.
     * It then asks the system crop activity to write a cropped copy of uri into that file, with
     * the result arriving under PHOTO_Clip.
     */
    public void createImageFile(Uri uri) {
        // 保存裁剪的高清大图
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSmallUri = Uri.fromFile(image);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);// 裁剪框比例
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 420);// 输出图片大小
        intent.putExtra("outputY", 400);
        // With return-data false, the cropper writes to EXTRA_OUTPUT instead of returning a bitmap
        // in the Intent. That is why the PHOTO_Clip branch reads mSmallUri back.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSmallUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        getContext().startActivityForResult(intent, PHOTO_Clip);
    }

    /**
     * Opens the UCrop screen with a fixed 1:1 ratio and a new timestamped PNG in the external
     * cache as the target. UCrop.getOutput later returns that Uri under UCrop.REQUEST_CROP.
     */
    public void startUCrop(Uri uri) {
        Uri destinationUri = Uri.fromFile(new File(getContext().getExternalCacheDir().getPath(),
                System.currentTimeMillis() + ".png"));

        Log.d("sssss==", uri.getEncodedPath());
        UCrop uCrop = UCrop.of(uri, destinationUri);
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("Tailoring");
        options.setAllowedGestures(1, 2, 3);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);
        uCrop.withAspectRatio(1, 1);
        uCrop.withOptions(options);
        uCrop.start(getContext());
    }


    /**
     * Scales, compresses and Base64-encodes the bitmap, then passes the string to the script
     * function androidTakePhotoCb on the GL thread. Nothing is returned, and a null bitmap
     * produces no callback.
     */
    public static void bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                Matrix matrix = new Matrix();
                float ifx = 1.0f;
                float ify = 1.0f;
                // If either side is 1024 px or more, the image is scaled to 40%. For example,
                // 3000x2000 becomes 1200x800, while 1023x1023 keeps its size.
                if (bitmap.getWidth() >= 1024 || bitmap.getHeight() >= 1024) {
                    ifx = 0.4f;
                    ify = 0.4f;
                }
                matrix.setScale(ifx, ify);
                Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                int quality = 60;
                // The loop compares whole kilobytes, so output passes while it is under 103,424
                // bytes. A 120,000-byte result gives 117 > 100 and is retried at quality 55, then
                // 50, and so on. A 103,423-byte result gives 100 and stops.
                bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // 压缩到100KB以内
                while (baos.toByteArray().length / 1024 > 100) {
                    baos.reset();
                    quality -= 5;
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
                baos.flush();
                baos.close();
                byte[] imageBytes = baos.toByteArray();
                // NO_WRAP keeps the Base64 on one line, which matters because it is spliced into a
                // single-quoted script string below.
                result = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result != null) {
            final String finalResult = result;
            ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.androidTakePhotoCb('"
                            + finalResult + "')");
                }
            });
        }
    }

    private void goToSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivityForResult(intent, PERMISSION_CODE);
    }


    /**
     * Sends a share outcome to the script's shareMobCallback on the GL thread. The value is placed
     * between single quotes without escaping, so it must not contain a quote.
     */
    public static void reportShareResult(final String result) {//需在安卓  调用

        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.shareMobCallback('"
                        + result + "')");
            }
        });
    }

    /**
     * Shares plain text, or an image with text, to the app that matches type. If that package is
     * not installed, it reports "uninstall" and stops.
     */
    private static void shareForWhatsApp(String type, String link, String shareInfo,
                                         String shareTitle, String icon_path) {

        // Only three type strings map to a package name; any other type leaves pkg_str empty.
        String pkg_str = "";
        if(type.equals("Twitter")){
            pkg_str = "com.twitter.android";
        }else if(type.equals("Instagram")){
            pkg_str = "com.instagram.android";
        }else if(type.equals("WhatsApp")){
            pkg_str = "com.whatsapp";
        }
        if (!isInstallApk(pkg_str)) {
            reportShareResult("uninstall");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (pkg_str.length() > 0) {
            intent.setPackage(pkg_str); //如果要分享到 facebook，twitter 则更改pkg_str 即可
        }
        // An empty or null icon_path sends plain text. A non-empty path that is not an existing
        // file sets no type at all on the Intent.
        if (icon_path == null || "".equals(icon_path)) {
            intent.setType("text/plain");
        } else {
            File file = new File(icon_path);
            if (file != null && file.exists() && file.isFile()) {
                intent.setType("image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android 6.0以上通过FileProvider分享文件
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(),
                            getContext().getApplicationContext().getPackageName(), file));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        // The link follows the message after one space, so text "Join" and link "x" give "Join x".
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo + " " + link);
        getContext().startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * One type string goes to the API's own share routine, which receives only the link, title and
     * image path. Every other type, including unknown ones, takes the Intent path in
     * shareForWhatsApp.
     */
    public static void md_platform_share(String type, String link, String shareInfo,
                                         String shareTitle, String icon_path) {
        if (type.equals("Facebook")) {
            api_instance().md_fb_share("share", link, shareTitle, icon_path);
        } else {
            shareForWhatsApp(type, link, shareInfo, shareTitle, icon_path);
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, and that is
     * mapped to false.
     */
    private static boolean  isInstallApk (String PkgName){
        try {
             getContext().getPackageManager().getApplicationInfo(PkgName,0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
    /**
     * A generic text share through the system chooser, with no target package and no install
     * check.
     */
    public static void md_share(String link, String shareInfo, String shareTitle) {
        Intent intent = new Intent();
        // 动作
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // 指定内容
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo + " " + link);
        // 通过Intent跳转
        getContext().startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * Completes the photo flows started above. Each branch decodes the returned image and passes
     * it to bitmapToBase64. When _customHead is non-zero, the image first goes to a crop step
     * whose result comes back here under another request code. Any resultCode other than RESULT_OK
     * does nothing, so the script gets no callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws IOException {
        //获取照片路径
        Uri uri;
        Bitmap bt;
        switch (requestCode) {
            case PHOTO_Gallery://打开相册
                if (resultCode == Activity.RESULT_OK) {
                    //处理从相册返回事件：
                    if (_customHead == 0) {
                        uri = data.getData();
                        try (InputStream stream = getContext()
                                .getContentResolver().openInputStream(uri)) {
                            bt = BitmapFactory.decodeStream(stream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            bt = null;
                        }

                        if (bt != null) {
                            bitmapToBase64(bt);
                        }
                    } else {
                        createImageFile(data.getData());
                    }
                }
                break;
            case PHOTO_Camera:// 相机返回
                if (resultCode == Activity.RESULT_OK) {

                    // This API-level check must match the one in takePicture, because it decides
                    // which stored Uri holds the photo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android 6.0以上的相机返回处理
                        uri = contentUri;
                    } else {
                        uri = Uri.fromFile(tmpFile);
                    }
                    if (uri != null) {
                        if (_customHead == 0) {
                            // An IOException here propagates to AppActivity, which prints it. Only
                            // the gallery branch catches FileNotFoundException itself.
                            try (InputStream stream = getContext()
                                    .getContentResolver().openInputStream(uri)) {
                                bt = BitmapFactory.decodeStream(stream);
                            }
                            if (bt != null) {
                                bitmapToBase64(bt);
                            }
                        } else {
                            startUCrop(uri);
                        }
                    }
                }
                break;

            case UCrop.REQUEST_CROP:// 裁剪返回
                if (resultCode == Activity.RESULT_OK) {
                    // This is the destination Uri that startUCrop handed to UCrop.
                    final Uri resultUri = UCrop.getOutput(data);
                    try (InputStream stream = getContext()
                            .getContentResolver().openInputStream(resultUri)) {
                        bt = BitmapFactory.decodeStream(stream);
                    }
                    if (bt != null) {
                        bitmapToBase64(bt);
                    }
                }
                break;

            case PHOTO_Clip:
                if (resultCode == Activity.RESULT_OK) {
                    if (mSmallUri != null) {
                        try (InputStream stream = getContext()
                                .getContentResolver().openInputStream(mSmallUri)) {
                            bt = BitmapFactory.decodeStream(stream);
                        }
                        // No null check is needed here because bitmapToBase64 ignores a null
                        // bitmap.
                        bitmapToBase64(bt);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Must be called with the game activity before any other method, since getContext, the
     * vibrator and most calls read these statics.
     */
    public static void init(Activity activity) {
        Util.activity = activity;
        myVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static Activity getContext() {
        return activity;
    }

    public static int md_channel_id() {
        return mChannelId;
    }

    /**
     * true locks the screen to landscape in either direction following the sensor; false locks it
     * to portrait.
     */
    public static void md_screen_rotate(boolean is_rotate) {
        if (is_rotate) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Vibrator.vibrate takes the duration in milliseconds.
     */
    public static void md_open_vibrator(int time) {
        myVibrator.vibrate(time);
    }

    public static String md_channel_name() {
        return mChannelName;
    }

    public static String getPackageName() {
        return activity.getPackageName();
    }

    /**
     * Clears clipStr immediately and refills it later on the UI thread. A call to md_chipboard_get
     * right after this may still see the empty string.
     */
    public static void md_chipboard_refresh() {

        clipStr = "";
        try {
            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    if (clipboard == null) {
                        clipboard = (ClipboardManager)
                                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    if (clipboard != null) {
                        // With no primary clip, clipStr stays empty.
                        if (!clipboard.hasPrimaryClip()) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ClipData clip = clipboard.getPrimaryClip();
                            // Only plain-text clips are read, and only their first item. Other
                            // content leaves clipStr empty.
                            if (clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                if (null != clip.getItemAt(0) && null != clip.getItemAt(0).getText()) {
                                    clipStr = clip.getItemAt(0).getText().toString();
                                }
                            }
                        } else {
                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipStr = (String) clipboard.getText();
                        }
                    }
                }
            };
            getContext().runOnUiThread(runnableUi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String md_device_id() {
        return getDeviceID(getContext());
    }

    /**
     * Trims each part and joins them with underscores. For example, brand "b", model "m 1 " and
     * release "9" give "b_m 1_9".
     */
    public static String md_device_info() {
        String model = getSystemModel();
        String brand = getDeviceBrand();
        String systemVer = getSystemVersion();
        return brand.trim() + "_" + model.trim() + "_" + systemVer.trim();
    }

    /**
     * Each Build field read here and in the two helpers below falls back to an empty string if it
     * throws.
     */
    private static String getDeviceBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Exception e) {
        }
        return brand;
    }

    /**
     * 得到当前系统版本
     */
    private static String getSystemVersion() {
        String version = "";

        try {
            version = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
        }

        return version;
    }

    private static String getSystemModel() {
        String model = "";

        try {
            model = Build.MODEL;
        } catch (Exception e) {
        }

        return model;
    }


    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";

    /**
     * encrypt and decrypt both build their IV from this string. Output therefore round-trips only
     * with a peer that uses the same IV bytes and key.
     */
    private static final String iv = "1234567812345678";

    /**
     * Looks for an id in this order: the device file, the shared preference, then a new value. A
     * value found only in the preference is copied back to the file. A new value is saved to both
     * places, so later calls return the same id.
     */
    public static String getDeviceID(Context context) {
        String deviceid = readDeviceID(context);
        if (deviceid != null && !"".equals(deviceid)) {
            return deviceid;
        }
        StringBuffer deviceBuilder = new StringBuffer();
        SharedPreferences device_info = context.getSharedPreferences("starrummy_game_data", Context.MODE_PRIVATE);
        String d = device_info.getString("starrummy_device_data", "");
        if (d != null && !"".equals(d)) {
            saveDeviceID(d, context);
            return d;
        }
        try {
            // If ANDROID_ID is null, the concatenation produces text starting with "null" rather
            // than null. The UUID fallback therefore runs only on an exception or on a result that
            // is empty or "unknown", such as an empty ANDROID_ID combined with serial "unknown".
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
            if (!androidID.equals("") && androidID != null && !androidID.toLowerCase().equals("unknown")) {
                deviceBuilder.append(androidID);
            }
        } catch (Exception e) {
        }
        if (deviceBuilder.length() <= 0) {
            // Falls back to a random UUID with its dashes removed, which is 32 hex characters.
            deviceBuilder.append(UUID.randomUUID().toString().replace("-", ""));
        }
        if (deviceBuilder.length() > 0) {
            saveDeviceID(deviceBuilder.toString(), context);
        }
        return deviceBuilder.toString();
    }

    /**
     * Reads the whole id file as UTF-8. A missing or unreadable file gives null, which getDeviceID
     * treats like an empty id.
     */
    private static String readDeviceID(Context context) {
        File file = getDevicesDir(context);
        StringBuffer data = new StringBuffer();
        try {
            FileInputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            Reader in = new BufferedReader(isr);
            int ch;
            while ((ch = in.read()) > -1) {
                data.append((char) ch);
            }
            in.close();
            return data.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the id to the preference, committed synchronously, and then to the device file. A
     * failed file write is ignored, leaving only the preference.
     */
    public static void saveDeviceID(String id, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("starrummy_game_data", Context.MODE_PRIVATE).edit();
        editor.putString("starrummy_device_data", id);
        editor.commit();
        File file = getDevicesDir(context);
        try {
            FileOutputStream os = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            osw.write(id);
            osw.close();
        } catch (IOException e) {
        }
    }

    private static final String CACHE_DIR = "aray/cache/devices";
    private static final String DEVICES_FILE_NAME = "STARRUMMY_GAME";

    /**
     * Uses the shared external storage root when it is mounted, which is outside the app's own
     * directories; otherwise it uses the app's internal files directory. Missing directories are
     * created before the file object is returned.
     */
    private static File getDevicesDir(Context context) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(file, DEVICES_FILE_NAME);
        } else {
            file = new File(context.getFilesDir(), CACHE_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(file, DEVICES_FILE_NAME);
        }
    }

    public static String md_chipboard_get() {
        return clipStr;
    }

    /**
     * Posts the write to the UI thread and returns at once. The text is stored as a plain-text
     * clip with a fixed label.
     */
    public static void md_chipboard_copy(final String strInfo) {
        try {
            Runnable runnableUi = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        if (clipboard == null) {
                            clipboard = (ClipboardManager)
                                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        }

                        ClipData clip = ClipData.newPlainText("Copied Text", strInfo);
                        clipboard.setPrimaryClip(clip);

                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(strInfo);
                    }
                }
            };
            getContext().runOnUiThread(runnableUi);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the default-charset bytes of content and returns Base64. The key bytes must be 16,
     * 24 or 32 long for AES; any other length makes init throw, and null is returned.
     */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), KEY_ALGORITHM),
                    new IvParameterSpec(iv.getBytes()));
            byte[] final_result = cipher.doFinal(content.getBytes());
            return Base64Utils.encode(final_result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encrypt. Bad Base64, a wrong key or a padding failure all return null instead of
     * throwing.
     */
    public static String decrypt(String content, String key) {
        try {
            byte[] final_result = Base64Utils.decode(content);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(),
                    KEY_ALGORITHM), new IvParameterSpec(iv.getBytes()));
            byte[] result = cipher.doFinal(final_result);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These thin wrappers run API checks against the stored activity.
     */
    public static boolean is_open_vpn() {
        return API.isDeviceInVPN(activity);
    }

    public static boolean is_open_wifi() {
        return API.isWifiProxy(activity);
    }

    /**
     * Returns true as soon as one check passes, in this order: mock location settings together
     * with apps holding the mock permission (both must hold), a virtual environment, API.checkPkg,
     * and then API.check.
     */
    public static boolean is_open_sgps(){
        if(API.isMockSettingsON(activity) && API.areThereMockPermissionApps(activity)){
            return true;
        }

        if(API.isRunInVirtual()){
            return true;
        }

        if(API.checkPkg(activity)){
            return true;
        }

        if(API.check()){
            return true;
        }

        return false;
    }
}
