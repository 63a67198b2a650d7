// Stand-in for Play services' advertising id client (the ad service is not rebuilt here): an id
// made once per install and kept. Like the real client it throws when called on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences preferences =
                context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        // The id is kept in this app's own preferences, so each app gets its own id, while the
        // real advertising id is one per device and shared by apps.
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return new Info(id);
    }
}
