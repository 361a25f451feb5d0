// Stand-in for Firebase Auth: FirebaseAuth. signInWithCredential accepts a credential only when
// its code is the one PhoneAuthProvider sent for that verification id; a number signs in as the
// same user each time (isNewUser only the first time).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /**
     * Users and the current user live only in memory, while Firebase keeps a sign-in across app
     * restarts.
     */
    private final Map<String, FirebaseUser> usersByPhone = new HashMap<>();
    private FirebaseUser currentUser;

    /**
     * Works without FirebaseApp.initializeApp, whose absence makes Firebase's getInstance throw
     * IllegalStateException.
     */
    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized void signOut() { currentUser = null; }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (PhoneAuthProvider.class) {
            sent = PhoneAuthProvider.SENT.get(credential.verificationId);
        }
        if (sent == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid."));
        }
        if (!sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        synchronized (PhoneAuthProvider.class) {
            PhoneAuthProvider.SENT.remove(credential.verificationId);
        }
        FirebaseUser user;
        boolean isNew;
        synchronized (this) {
            user = usersByPhone.get(sent[0]);
            isNew = user == null;
            if (isNew) {
                user = new FirebaseUser(UUID.randomUUID().toString(), sent[0]);
                usersByPhone.put(sent[0], user);
            }
            currentUser = user;
        }
        FirebaseUser signedIn = user;
        AdditionalUserInfo info = () -> isNew;
        return Tasks.forResult(new AuthResult() {
            @Override public FirebaseUser getUser() { return signedIn; }
            @Override public AdditionalUserInfo getAdditionalUserInfo() { return info; }
        });
    }
}
