// Stand-in for the Facebook SDK's app events logger (the events service is not rebuilt here): each
// event's name, value and parameters are written to the Android log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName).append(" value=").append(valueToSum);
        // A null parameters Bundle throws here, unlike the SDK's logger, which accepts null.
        for (String key : new TreeSet<String>(parameters.keySet())) {
            line.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, line.toString());
    }
}
