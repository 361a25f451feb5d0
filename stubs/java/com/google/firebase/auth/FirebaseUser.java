// Stand-in for Firebase Auth: a signed-in user; getIdToken hands out a fresh unsigned JWT-shaped
// ID token naming the user's uid and phone number.
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() { return uid; }

    public String getPhoneNumber() { return phoneNumber; }

    /**
     * Ignores forceRefresh and builds a new token on every call. Firebase reuses its cached token
     * until it nears expiry.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        String body = "{\"sub\":\"" + uid + "\",\"phone_number\":\"" + phoneNumber + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        return Tasks.forResult(new GetTokenResult(b64("{\"alg\":\"none\"}") + "." + b64(body) + "."));
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
