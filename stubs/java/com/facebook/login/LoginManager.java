// Stand-in for the Facebook SDK: LoginManager. A login starts the Facebook login screen
// (ACTION_LOGIN, extra "permissions") for result REQUEST_CODE; whoever answers it returns
// RESULT_OK with extra "access_token" (and optionally "expires_in" seconds) or "error", or
// RESULT_CANCELED. CallbackManager.onActivityResult turns that answer into the callback's
// onSuccess / onError / onCancel and sets the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) manager).callback = callback;
    }

    public void unregisterCallback(CallbackManager manager) { ((Callbacks) manager).callback = null; }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(intent(permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(intent(permissions), REQUEST_CODE);
    }

    /**
     * Runs the same login as for read permissions in this stub; the Facebook SDK requests publish
     * permissions instead.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    /**
     * Clears only the token here; the Facebook SDK's logOut also clears the current Profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }

    private static Intent intent(Collection<String> permissions) {
        return new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
    }

    public static class Callbacks implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) return false;
            FacebookCallback<LoginResult> c = callback;
            if (c == null) return true;
            String token = data == null ? null : data.getStringExtra("access_token");
            if (resultCode != Activity.RESULT_OK || data == null) {
                c.onCancel();
            } else if (token == null) {
                String error = data.getStringExtra("error");
                c.onError(new FacebookException(error == null ? "Login failed" : error));
            } else {
                ArrayList<String> granted = data.getStringArrayListExtra("permissions");
                Date expires = new Date(System.currentTimeMillis() + 1000L * data.getLongExtra("expires_in", 5184000L));
                AccessToken accessToken = new AccessToken(token, new HashSet<>(granted == null ? new ArrayList<>() : granted), expires);
                AccessToken.setCurrentAccessToken(accessToken);
                c.onSuccess(new LoginResult(accessToken));
            }
            return true;
        }
    }
}
