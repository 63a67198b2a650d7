/*
 * Collects device, location and install-attribution data for the game's script layer, and runs
 * Facebook login, sharing and event logging. init stores the location manager and starts the Play
 * install-referrer query. start then either asks for permissions, opens location settings, or
 * registers a gps_location that feeds a Util.GPS_Interface, whose default MyGpsListener keeps the
 * latest fix in static state read by md_location and switches to the network provider when no fix
 * arrives. Static probes check for VPN interfaces, proxies, mock-location settings and apps, and
 * duplicate or virtualised installs by reading shell and /proc output. The share and event methods
 * use the dialog and logger that fb_init creates, and the AppsFlyer getters read the Application
 * that af_init stores.
 */
package star;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rummygame.star.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class API{

    /**
     * Status codes that gps_location passes to UpdateGPSProviderStatus: enable and disable events
     * map to 0 and 1, and the three LocationProvider states map to 2, 3 and 4.
     */
    public class GPSProviderStatus {
        /**
         * when GPSStatusChange,the GPSProvider of system is enable.
         */
        public final static int GPS_ENABLED = 0x0;
        /**
         * when GPSStatusChange,the GPSProvider of system is disable.
         */
        public final static int GPS_DISABLED = 0x1;
        /**
         * when GPSStatusChange,the GPSProvider of system is out of service.
         */
        public final static int GPS_OUT_OF_SERVICE = 0x2;
        /**
         * when GPSStatusChange,the GPSProvider of system is temporarily
         * unavailable.
         */
        public final static int GPS_TEMPORARILY_UNAVAILABLE = 0x3;
        /**
         * when GPSStatusChange,the GPSProvider of system is available.
         */
        public final static int GPS_AVAILABLE = 0x4;
    }

    /**
     * Adapts platform location callbacks to a Util.GPS_Interface, forwarding each fix unchanged
     * and turning provider events into GPSProviderStatus codes.
     */
    public static class gps_location implements LocationListener {
        private Util.GPS_Interface listener;

        public gps_location(Util.GPS_Interface _listener) {
            this.listener = _listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // start also calls this directly with the last known location, which may be null, so
            // listeners must accept null.
            this.listener.UpdateLocation(location);
        }

        @Override
        public void onStatusChanged(final String provider, final int status,
                final Bundle extras) {
            // The raw status is sent first; known LocationProvider values are then translated, and
            // any other value produces no status callback.
            listener.UpdateStatus(provider, status, extras);
            switch (status) {
            case LocationProvider.AVAILABLE:
                listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
                break;
            case LocationProvider.OUT_OF_SERVICE:
                listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
                break;
            }
        }

        @Override
        public void onProviderEnabled(final String arg0) {
            listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
        }

        @Override
        public void onProviderDisabled(final String arg0) {
            listener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
        }
    }

    /**
     * Listener currently registered with the location manager; start calls stop to unregister it
     * before creating a new one.
     */
    private static gps_location mGPSLocation;
    /**
     * Latest non-null fix, written by MyGpsListener and read by md_location.
     */
    private static Location mLocation;
    /**
     * Provider name passed to getLastKnownLocation and requestLocationUpdates; init sets it to
     * GPS, and MyGpsListener switches it to network when GPS gives no fix.
     */
    private static String mLocateType;
    private static LocationManager locationManager;

    private static final String NETWORK_LOCATION_NAME = LocationManager.NETWORK_PROVIDER;
    private static final String GPS_LOCATION_NAME = LocationManager.GPS_PROVIDER;
    /**
     * Update throttle for requestLocationUpdates: at least mMinTime milliseconds and mMinDistance
     * metres between fixes, set to 10 s and 100 m by init.
     */
    private static long mMinTime;
    private static float mMinDistance;
    /**
     * Whether start should open location settings when GPS is off; only the pre-Android M branch
     * reads it.
     */
    private static boolean isOpenGps;

    /**
     * Must run before start and isProviderEnabled, which use the location manager stored here.
     */
    public void init(final Activity context) {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        mLocateType = GPS_LOCATION_NAME;
        isOpenGps = true;

        mMinTime = 10000;
        mMinDistance = 100;

        // The referrer lookup is asynchronous, so getGoogleReferrerStr returns an empty string
        // until its callback has finished.
        startGetReferrer();
    }

    /**
     * Registers for location updates with the given listener. The earlier registration is dropped
     * first by stop. On Android M and later, if any listed permission is missing, it asks for all
     * of them and returns; onRequestPermissionsResult restarts it. Earlier versions check that GPS
     * is on, opening settings if openGps is set, and that fine or coarse location is granted.
     */
    public void start(Util.GPS_Interface gpsListener, boolean openGps) {
        isOpenGps = openGps;
        stop();
        mGPSLocation = new gps_location(gpsListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Missing permissions are collected only to decide whether to ask; the request passes
            // the full array, and 10001 is the code onRequestPermissionsResult matches.
            List<String> listPermission = new ArrayList();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(Util.getContext(),
                        permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    listPermission.add(permissions[i]);
                }
            }
            if (listPermission.size() > 0) {
                ActivityCompat.requestPermissions(Util.getContext(), permissions, 10001);
                return;
            }
        } else {
            // Before Android M there are no runtime requests; GPS being off with openGps set opens
            // settings and returns without registering.
            isGpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGpsEnabled && isOpenGps) {
                // setting gps open.
                md_gps_setting();
                return;
            }
            if (ActivityCompat.checkSelfPermission(Util.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(Util.getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // With neither location permission, the method ends with no registration and no
                // request.
                return;
            }
        }
        // Delivers the cached fix at once. With MyGpsListener, a null here switches the provider
        // to network and calls isProviderEnabled, which posts a restart to the UI thread.
        Location location = locationManager.getLastKnownLocation(mLocateType);
        mGPSLocation.onLocationChanged(location);
        locationManager.requestLocationUpdates(mLocateType, mMinTime,
                mMinDistance, mGPSLocation);
    }

    /**
     * Permissions checked and requested together on Android M and later; all three, INTERNET
     * included, must be granted for start to register and for isProviderEnabled to succeed.
     */
    private static String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET };
    private static boolean isGpsEnabled = false;

    /**
     * Only the first grant result is checked, which belongs to fine location given the array
     * order. If it was granted for request 10001, location restarts with MyGpsListener; any other
     * outcome leaves it stopped.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        if (grantResult != null && grantResult.length > 0
                && requestCode == 10001 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    /**
     * Uses a fresh MyGpsListener and keeps the last openGps choice.
     */
    public void start() {
        start(new MyGpsListener(), isOpenGps);
    }

    /**
     * Unregisters the current listener. It does nothing when there is no context or neither
     * location permission is granted, and it ignores IllegalArgumentException from removeUpdates.
     * mGPSLocation keeps its reference.
     */
    public void stop() {
        if (Util.getContext() != null) {
            if (ActivityCompat
                    .checkSelfPermission(Util.getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat
                            .checkSelfPermission(Util.getContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (locationManager != null && mGPSLocation != null) {
                try {
                    locationManager.removeUpdates(mGPSLocation);
                } catch (IllegalArgumentException ex) {
                    ;
                }
            }
        }
    }

    /**
     * Default listener used by start(); it keeps the last non-null fix and ignores status events.
     */
    class MyGpsListener implements Util.GPS_Interface{

        @Override
        public void UpdateLocation(Location location){
            if (location != null) {
                mLocation = location;
            } else {
                // no fix from gps: fall back to the network provider
                if (mLocateType == GPS_LOCATION_NAME) {
                    mLocateType = NETWORK_LOCATION_NAME;
                    Util.api_instance().isProviderEnabled();
                }
            }
        }

        public void UpdateStatus(String provider, int status, Bundle extras) {

        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {

        }
    }

    // --------------------以下为googleplay referrer-----------------------
    private static String google_referrer_str = "";

    /**
     * Returns the stored referrer JSON, or an empty string before it arrives.
     */
    public static String getGoogleReferrerStr() {
        if (google_referrer_str == null) return "";
        Log.d("GoogleReferrer", "google_referrer_str:" + google_referrer_str);
        return google_referrer_str;
    }

    /**
     * Connects to the Play install-referrer service. On OK it packs the referrer URL, the click
     * and install-begin times in seconds, and the instant-app parameter under the key isLaunched
     * into JSON stored for getGoogleReferrerStr. Failure codes are only logged.
     */
    public void startGetReferrer() {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(Util.getContext()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.d("Referrer", "response OK");
                        JSONObject data = new JSONObject();
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            data.put("referrerUrl", response.getInstallReferrer());
                            data.put("clickTime", response.getReferrerClickTimestampSeconds());
                            data.put("installTime", response.getInstallBeginTimestampSeconds());
                            data.put("isLaunched", response.getGooglePlayInstantParam());

                            String referrerStr = data.toString();
                            Log.d("Referrer", "referrerStr:" + referrerStr);
                            // Assigned only after every field was added, so a failure part-way
                            // keeps the previous value.
                            google_referrer_str = referrerStr;
                        } catch (Exception e) {
                            Log.d("Referrer", "getdata error");
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.d("Referrer", "response FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.d("Referrer", "response SERVICE_UNAVAILABLE");
                        break;
                }
                // Ends the connection after every setup response, including codes the switch does
                // not list, so each call makes one lookup.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    // -------------------以上为googleplay referrer----------------------------------
    public static boolean isProviderEnabled() {
        // True when GPS or network location is on and, on Android M and later, every listed
        // permission is granted. On success it also posts stop then start to the UI thread, so a
        // call restarts updates with the current provider; on false nothing is restarted.
        boolean isSuccess = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isSuccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList();
            boolean isDenied = true;
            for (int i = 0; i < permissions.length; i++) {
                // isDenied is overwritten for each permission; the result comes from the collected
                // list, not from the flag.
                isDenied = ContextCompat.checkSelfPermission(Util.getContext(), permissions[i])
                        != PackageManager.PERMISSION_GRANTED;

                if (isDenied) {
                    listPermission.add(permissions[i]);
                }
            }
            isSuccess = listPermission.isEmpty();
        }

        if (isSuccess) {
            Util.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.api_instance().stop();
                    Util.api_instance().start();
                }
            });
        }
        return isSuccess;
    }

    private static String gpsJsonStr = "";

    /**
     * Returns longitude then latitude, comma-separated; for example, a fix at longitude 77.2 and
     * latitude 28.6 gives 77.2,28.6. The string is cached, so with no new fix it stays at its
     * previous value, or empty if there was never a fix.
     */
    public static String md_location() {
        if (mLocation != null) {
            gpsJsonStr = mLocation.getLongitude() + "," + mLocation.getLatitude();
        }
        return gpsJsonStr;
    }

    /**
     * Opens the system location-source settings screen on API 16 and above and does nothing on
     * older versions; the result for request code 0 goes to the activity, not to this class.
     */
    public static void md_gps_setting() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            Util.getContext().startActivityForResult(intent, 0);

        }
    }

    /**
     * Posts start() to the UI thread so this may be called from other threads; start then repeats
     * its permission and settings checks.
     */
    public static void md_open_gps() {
        Util.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.api_instance().start();
            }
        });
    }

    /**
     * Reports a VPN when an up network interface is named tun0, tun1 or ppp0. If listing
     * interfaces throws, the names already collected are still checked, so an early failure yields
     * false. The context argument is not read.
     */
    public static boolean isDeviceInVPN(Context context) {
        List<String> networkList = new ArrayList<String>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp()) {
                    networkList.add(networkInterface.getName());
                }
            }
        } catch (Exception ex) {
            Log.d("isDeviceInVPN", "isVpnUsing Network List didn't received");
        }
        return networkList.contains("tun0") || networkList.contains("tun1") || networkList.contains("ppp0");
    }

    /**
     * Reads the https proxy host and port from system properties on Android 4.0 and later, or from
     * the older Proxy API before that. It reports a proxy only when the host is non-empty and the
     * port is not -1; a missing port property becomes -1.
     */
    public static boolean isWifiProxy(Context context) {
        final boolean IS_ICS_OR_LATER =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("https.proxyHost");
            String portStr = System.getProperty("https.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

    /**
     * Compares the ALLOW_MOCK_LOCATION secure setting with "0"; any other stored value counts as
     * enabled.
     */
    public static boolean isMockSettingsON(Context context) {
        // returns true if mock location enabled, false if not enabled.
        return !Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    /**
     * Counts other installed apps that request ACCESS_MOCK_LOCATION and, per isServiceStarted,
     * have a running service; this app is excluded. Packages that vanish between listing and
     * lookup are logged and skipped. One match is enough for true.
     */
    public static boolean areThereMockPermissionApps(Context context) {
        int count = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);
                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())
                                && isServiceStarted(context, applicationInfo.packageName)) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Got exception ", e.getMessage());
            }
        }
        if (count > 0)
            return true;
        return false;
    }

    /**
     * Scans up to 1000 running services and returns true if any belongs to pkg; a
     * SecurityException is printed and yields false.
     */
    public static boolean isServiceStarted(Context context, String pkg) {
        boolean flag = false;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager
                    .getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo info : serviceInfos) {
                if (info.service.getPackageName().compareTo(pkg) == 0)
                    flag = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Runs ps and counts lines that contain this process's owner name from getUidStrFormat and
     * whose last field names an existing directory under /data/data. A count of 2 or more returns
     * true; 0 or 1 returns false, as do empty ps output and a missing owner name.
     */
    public static boolean isRunInVirtual() {
        String uidStrFormat = getUidStrFormat();
        String result = exec("ps");
        boolean bRet = false;
        if (result == null || result.isEmpty()) {
            return false;
        }
        String[] resultLine = result.split("\n");
        if (resultLine == null || resultLine.length <= 0) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < resultLine.length; ++i) {
            if (uidStrFormat != null && resultLine[i].contains(uidStrFormat)) {
                // The package name is the text after the last space; if there is no space, or only
                // one at index 0, the whole line is used.
                int foundIndex = resultLine[i].lastIndexOf(" ");
                String pkgName = resultLine[i].substring(foundIndex > 0 ? foundIndex + 1 : 0, resultLine[i].length());
                String pkgPath = String.format(Locale.CHINA, "/data/data/%s", pkgName);
                File pkgPathFile = new File(pkgPath);
                if (pkgPathFile.exists()) {
                    ++count;
                }
            }
        }
        if (count > 1) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Derives the owner name from /proc/self/cgroup: it takes the digits after the last "uid"
     * marker, skipping one separator character, subtracts FIRST_APPLICATION_UID, and formats the
     * result as u0_a<n>. For example, a tail of uid_10123/pid_456 gives 10123 - 10000 = 23, so
     * u0_a23. It returns null when the marker is missing or the text is not all digits.
     */
    private static String getUidStrFormat() {
        String result = exec("cat /proc/self/cgroup");
        if (result == null || result.length() == 0) {
            return null;
        }
        int foundUid = result.lastIndexOf("uid");
        int foundPid = result.lastIndexOf("/pid");
        if (foundUid < 0) {
            return null;
        }
        // Ends at the last /pid marker when it lies after position 0, otherwise at the end of the
        // text; newlines are stripped next so a trailing line break does not fail the digit check.
        int end = foundPid <= 0 ? result.length() : foundPid;
        String UidStr = result.substring(foundUid + 4, end);
        try {
            final String strUidFinal = UidStr.replaceAll("\n", "");
            boolean bIsNum = isNumber(strUidFinal);
            if (!bIsNum) {
                return null;
            }
            int uid = Integer.valueOf(strUidFinal) - android.os.Process.FIRST_APPLICATION_UID;
            return String.format("u0_a%d", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Accepts only non-empty text made entirely of digits, so signs, spaces and empty text fail.
     */
    private static boolean isNumber(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs one command in a sh process by writing it to the shell's stdin, and returns everything
     * printed on stdout; stderr is not captured. Any exception returns null. The finally block
     * closes both streams and destroys the process on every path.
     */
    private static String exec(String command) {
        Process suProcess = null;
        BufferedOutputStream suOutput = null;
        BufferedInputStream suInput = null;
        try {
            suProcess = Runtime.getRuntime().exec("sh");
            suOutput = new BufferedOutputStream(suProcess.getOutputStream());
            suInput = new BufferedInputStream(suProcess.getInputStream());
            // Command bytes use the default charset, and the newline ends the command line for the
            // shell.
            suOutput.write(command.getBytes());
            suOutput.write('\n');
            suOutput.flush();
            // The shell reads the command from stdin and only exits at end of input, so the output
            // stream is closed before waitFor; without that, waitFor would block. Its output is
            // read to the end first, so a full pipe cannot block the shell either.
            suOutput.close();
            String result = getStrFromBufferInputStream(suInput);
            suProcess.waitFor();

            return result;
        } catch (Exception e) {
        } finally {
            if (suOutput != null) {
                try {
                    suOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (suInput != null) {
                try {
                    suInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (suProcess != null) {
                suProcess.destroy();
            }
        }
        return null;
    }

    /**
     * Reads the stream to its end in 512-byte chunks using the default charset. A read error stops
     * the loop and returns what was read so far; a null stream gives an empty string.
     */
    private static String getStrFromBufferInputStream(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();
        try {
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read > 0) {
                    String readStr = new String(buffer, 0, read);
                    result.append(readStr);
                }

                // The loop ends at end of stream (-1).
                if (read < 0) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Counts installed packages whose name equals this app's own. More than one returns true; one,
     * none or any exception returns false.
     */
    public static boolean checkPkg(Context context) {
        if (context == null) {
            return false;
        }
        try {
            String packname = context.getPackageName();
            List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(0);
            int found = 0;
            for (PackageInfo pack : packList) {
                if (packname.equals(pack.packageName)) {
                    found++;
                }
            }
            if (found > 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Name fragments that check searches for in /proc/self/maps; check iterates this set directly,
     * so it must be filled before check runs.
     */
    static Set<String> virtualPkgs = null;
    /**
     * Reads /proc/self/maps, the list of files mapped into this process, and returns true at the
     * first line containing any string from virtualPkgs. Any exception ends the scan with false,
     * and the reader is closed on all paths.
     */
    public static boolean check(){
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                for(String s : virtualPkgs){
                    if (line.contains(s)) {
                        return true;
                    }
                }

            }
        } catch (Exception e) {
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Returns the advertising ID. If that lookup fails or is empty, it falls back to the aid
     * column of the Facebook attribution content provider. It never returns null: with no provider
     * row or no value, the result is an empty string.
     */
    public static String md_fb_get_id(){
        String attId = "";
        try {
            attId = AdvertisingIdClient.getAdvertisingIdInfo(Util.getContext()).getId();
        } catch (Exception e){
            e.printStackTrace();
        }
        if ("".equals(attId) || attId == null) {
            ContentResolver contentResolver = Util.getContext().getContentResolver();
            // Columns we want to return in the cursor
            String[] projection = new String[]{
                    ATTRIBUTION_ID_COLUMN_NAME,
            };
            Cursor c = contentResolver
                    .query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
            // A null cursor or an empty result returns at once, closing any cursor that was
            // opened.
            if (c == null || !c.moveToFirst()) {
                if (c != null) c.close();
                return "";
            }
            try {
                // A missing column or a read error leaves attId as it was, empty or null, and the
                // return line turns that into an empty string.
                attId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            }catch (Exception e){
            }
            c.close();
        }
        return attId==null? "":attId;
    }


    /**
     *  facebook
     */

    private static Application ctx;

    /**
     * Created by fb_init and used by md_fb_log_event and md_fb_zdy_event, so fb_init must run
     * before either.
     */
    private static AppEventsLogger logger;
    /**
     * Routes Facebook activity results to the login and share callbacks; onActivityResult forwards
     * into it.
     */
    private CallbackManager callbackManager = null;
    /**
     * Provider and column that md_fb_get_id reads as its fallback attribution ID.
     */
    public static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    /**
     * Creates the event logger, callback manager and share dialog. It registers a login callback
     * that reports success as true and cancel or error as false through loginCB; share results are
     * registered but ignored.
     */
    public void fb_init(final Activity context) {

        logger = AppEventsLogger.newLogger(context);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginCB(true);
                    }

                    @Override
                    public void onCancel() {
                        loginCB(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loginCB(false);
                    }
                });

        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    /**
     * Must be called from the host activity's onActivityResult, after fb_init, or the login and
     * share callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Evaluates the script on the Cocos2d-x GL thread, passing the flag as a quoted string, for
     * example ryyl.platform.loginToFacebookCB('true').
     */
    public void loginCB(final boolean suc) {
        Cocos2dxActivity activity = ((Cocos2dxActivity) Util.getContext());
        activity.runOnGLThread(new Runnable() {public void run() {
            Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.loginToFacebookCB('" + suc + "')");
        }});
    }

    /**
     * Tells the script layer, on the GL thread, that the Facebook app is absent.
     */
    private static void uninstallCB() {
        Cocos2dxActivity activity = ((Cocos2dxActivity) Util.getContext());
        activity.runOnGLThread(new Runnable() {public void run() {
            Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.uninstallFBCB()");
        }});
    }

    /**
     * Looks up the package com.facebook.katana; a NameNotFoundException means it is not installed.
     */
    private static boolean isInstallFacebook()  {
        try {
            Util.getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Chooses which script callback md_fb_login_cb calls: true for login, false for bind. Set by
     * md_fb_login; a type other than login or bind keeps the previous value.
     */
    private static boolean isLogin = true;

    /**
     * Without the Facebook app, it reports that and stops. Otherwise it records the mode and
     * starts a read-permission login for public_profile, whose outcome reaches the callback
     * registered in fb_init.
     */
    public static void md_fb_login(String type) {
        if (!isInstallFacebook()) {
            uninstallCB();
            return ;
        }
        if (type.equals("login")) {
            isLogin = true;
        } else if (type.equals("bind")) {
            isLogin = false;
        }
        // public_profile：公共信息
        LoginManager.getInstance().logInWithReadPermissions(Util.getContext(), Arrays.asList("public_profile"));
    }

    // escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the escapes added next are not doubled again; for
        // example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Asynchronously fetches id, token_for_business, name, gender and picture for the current
     * access token; type is not read. On a non-null result it escapes the values and, on the GL
     * thread, calls the login or bind function chosen by isLogin with business token, name,
     * picture URL and id. A null result sends nothing; a missing id, name or token_for_business
     * throws JSONException, which is rethrown as RuntimeException.
     */
    public static void md_fb_login_cb(final String type) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,token_for_business,name,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if(object!=null){
                            try {
                                final String fbId = escapeJs(object.getString("id"));
                                final String fbName = escapeJs(object.getString("name"));
                                final String fb_business = escapeJs(object.getString("token_for_business"));
                                String fbHeadImg = "";
                                //取出用户头像
                                JSONObject picture_data = object.optJSONObject("picture");
                                if (picture_data != null) {
                                    JSONObject data = picture_data.optJSONObject("data");
                                    if (data != null) {
                                        fbHeadImg = data.getString("url");
                                    }
                                }
                                final String fbHeadImg1 = escapeJs(fbHeadImg);
                                Cocos2dxActivity activity = ((Cocos2dxActivity) Util.getContext());
                                activity.runOnGLThread(new Runnable() {public void run() {
                                    if (isLogin) {
                                        Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.getFacebookUserInfoToLogin('" + fb_business + "','" + fbName + "', '" + fbHeadImg1 + "', '" + fbId + "')");
                                    } else {
                                        Cocos2dxJavascriptJavaBridge.evalString("ryyl.platform.getFacebookUserInfoToBind('" + fb_business + "','" + fbName + "', '" + fbHeadImg1 + "', '" + fbId + "')");
                                    }
                                }});
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }

                });

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Created by fb_init; md_fb_share shows content through it.
     */
    private static ShareDialog shareDialog;

    /**
     * Last URL and text given to md_fb_share; with an image, shareContent gets the URL appended.
     */
    private String shareUrl = "";
    private String shareContent = "";

    /**
     * With a non-empty image path, it decodes that file into a bitmap and shows a photo share
     * whose hashtag is content followed by url, swallowing any error such as a missing file.
     * Otherwise it shows a link share of url with content as the hashtag, but only when type is
     * share and the dialog can show link content. For example, content #win and url u give #winu
     * on the photo path and #win on the link path.
     */
    public void md_fb_share(String type, String url, String content, String image) {
        shareUrl = url;
        shareContent = content;
        if ((image != null) && (!image.equals(""))) {
            shareContent += shareUrl;
            try {
                    FileInputStream imageStream = new FileInputStream (image);
                    Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bmp)
                            .build();
                    SharePhotoContent photoContent = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .setShareHashtag(new ShareHashtag.Builder()
                                    .setHashtag(shareContent)
                                    .build())
                            .build();
                    shareDialog.show(photoContent);
            } catch (Exception e) { }
        } else {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(shareContent)
                            .build())
                    .build();

            if(type.equals("share")){
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(linkContent);
                }
            }
        }
    }

    /**
     * Logs an added-to-cart event valued at price in INR, with id under the content parameter,
     * name under content ID, and the content type fixed to product.
     */
    public static void md_fb_log_event(String id, String name, String category, int price) {
        Bundle params = new Bundle();
        params.putString( AppEventsConstants.EVENT_PARAM_CONTENT, id);
        params.putString( AppEventsConstants.EVENT_PARAM_CONTENT_ID, name);
        params.putString( AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price,params);
    }

    /**
     * Logs a custom event with value 1.0 and one string parameter.
     */
    public static void md_fb_zdy_event(String eventName, String paramName, String paramValue) {
        Bundle parameters = new Bundle();
        parameters.putString( paramName, paramValue);
        logger.logEvent(eventName, 1.0, parameters);
    }

    /**
     * Stores the Application for the AppsFlyer getters, then initialises and starts the SDK with
     * the key from R.string.af_key. Conversion data fills the ad IDs and status read by md_af_ad
     * and md_af_status; conversion failures and app-open attribution are ignored.
     */
    public void af_init(Application context) {
        ctx = context;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Several keys feed each field, so the field keeps whichever matching key the map
                // iteration reaches last; with both af_c_id and campaign_id present, map order
                // decides the campaign ID.
                for (String attrName : conversionData.keySet()) {
                    if( ((conversionData.get(attrName) != null) && (conversionData.get(attrName) !=""))){
                        if (attrName.equals("af_c_id") || attrName.equals("fb_campaign_id") || attrName.equals("adset_id") || attrName.equals("campaign_id") ) {
                            adCampaignId = (String) conversionData.get(attrName);
                        }
                        if (attrName.equals("af_adset_id") || attrName.equals("fb_adset_id") || attrName.equals("ad_id")) {
                            afAdsetId = (String) conversionData.get(attrName);
                        }
                        if (attrName.equals("af_ad_id") || attrName.equals("fb_adgroup_id") || attrName.equals("adgroup_id")) {
                            adAdId = (String) conversionData.get(attrName);
                        }
                        if (attrName.equals("af_status")) {
                            afStatus = (String) conversionData.get(attrName);
                        }
                    }
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {


            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        AppsFlyerLib.getInstance().init(ctx.getResources().getString(R.string.af_key), conversionListener, ctx);
        AppsFlyerLib.getInstance().start(ctx);
    }

    /**
     * Needs af_init to have stored the Application first.
     */
    public static String md_af_id() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
    }

    /**
     * Returns the AppsFlyer key from resources, or an empty string before af_init.
     */
    public static String md_af_token() {
        String afk = "";
        if(ctx!=null){
            afk = ctx.getResources().getString(R.string.af_key);
        }
        return afk;
    }

    /**
     * Filled by the conversion listener in af_init; empty until conversion data arrives.
     */
    private static String adAdId = "";
    private static String adCampaignId = "";
    private static String afAdsetId = "";

    /**
     * Joins the adset, ad and campaign IDs with ;;; in that order, for example a;;;b;;;c, or
     * ;;;;;; before any data arrives.
     */
    public static String md_af_ad() {
        return (afAdsetId + ";;;" + adAdId + ";;;" + adCampaignId);
    }

    private static String afStatus = "";

    /**
     * Returns the af_status value from conversion data, or an empty string until it arrives.
     */
    public static String md_af_status() {
        if(afStatus == null){
            afStatus = "";
        }
        return afStatus;
    }

    /**
     * Same lookup order as md_fb_get_id, but it logs the advertising ID and falls back to the
     * AppsFlyer attribution ID; it never returns null.
     */
    public static String md_af_attid() {
        String attId = "";
        try {
            attId = AdvertisingIdClient.getAdvertisingIdInfo(Util.getContext()).getId();
            Log.d("ggattid", "attid:" + attId);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (attId == null||"".equals(attId)) {
            attId = AppsFlyerLib.getInstance().getAttributionId(ctx);
        }
        return attId==null? "":attId;
    }
}
