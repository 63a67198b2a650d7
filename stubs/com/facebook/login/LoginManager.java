// Stand-in for the Facebook SDK's sign-in (the sign-in service is not rebuilt here): it starts the
// Facebook app's sign-in screen for a result. RESULT_OK with the signed-in user's profile (JSON:
// id, name, token_for_business, picture) in EXTRA_PROFILE makes that user the current AccessToken
// and calls onSuccess; RESULT_CANCELED calls onCancel; anything else calls onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final String FACEBOOK_APP = "com.facebook.katana";
    public static final String ACTION_LOGIN = "com.facebook.sdk.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PROFILE = "profile";
    static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String profile = data == null ? null : data.getStringExtra(EXTRA_PROFILE);
                if (resultCode != Activity.RESULT_OK || profile == null) {
                    callback.onError(new FacebookException("sign-in failed with result " + resultCode));
                    return;
                }
                try {
                    AccessToken accessToken = new AccessToken(new JSONObject(profile));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(FACEBOOK_APP)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        // Without the Facebook app installed this throws ActivityNotFoundException, where the SDK
        // falls back to a web sign-in.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
