// Stand-in for the Play install referrer library (the Play Store's referrer service is not
// rebuilt here): startConnection answers OK with the details of an organic install, installed
// when the package was first installed; the response codes keep the library's values.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    private final Context context;
    private ReferrerDetails details;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    /**
     * Calls the listener at once, on the caller's thread, before returning, unlike the library,
     * which binds the Play Store's service and reports later; disconnection is never reported.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        long firstInstallTime;
        try {
            firstInstallTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
            return;
        }
        details = new ReferrerDetails(ORGANIC_REFERRER, 0, firstInstallTime / 1000, false);
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() {
        if (details == null) {
            throw new IllegalStateException("not connected");
        }
        return details;
    }

    public void endConnection() {
        details = null;
    }
}
