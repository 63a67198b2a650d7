// Stand-in for AppsFlyer's attribution SDK (its service is not rebuilt here). start hands the
// listener given to init the conversion data of an organic install, unless a test's own call to
// setConversionData set other data. The AppsFlyer id is made once per install and kept; the
// attribution id is read from the Facebook app's attribution id provider, null without it.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final Uri ATTRIBUTION_ID_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    private static Map<String, Object> conversionData;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** For tests only: the conversion data that start hands on in place of an organic install's. */
    public static void setConversionData(Map<String, Object> data) {
        conversionData = data;
    }

    /**
     * devKey and context are ignored in this stub, unlike the AppsFlyer SDK, which needs the dev
     * key to identify the app to its service.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        Map<String, Object> data = new HashMap<String, Object>();
        if (conversionData != null) {
            data.putAll(conversionData);
        } else {
            data.put("af_status", "Organic");
        }
        if (conversionListener != null) {
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            preferences.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public String getAttributionId(Context context) {
        Cursor cursor = context.getContentResolver()
                .query(ATTRIBUTION_ID_URI, new String[]{"aid"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("aid")) : null;
        } finally {
            cursor.close();
        }
    }
}
