// Stand-in for Firebase Auth: PhoneAuthProvider. verifyPhoneNumber checks the number's format,
// "sends" a fresh six-digit code (readable through sentCode(number), as the SMS would be) and
// answers on the main thread: onCodeSent, or onVerificationFailed for a malformed number or after
// too many codes for one number. FirebaseAuth.signInWithCredential checks codes against these.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final int MAX_CODES_PER_NUMBER = 5;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verificationId -> {phone number, code} */
    static final Map<String, String[]> SENT = new HashMap<>();
    private static final Map<String, String> LAST_CODE = new HashMap<>();
    private static final Map<String, Integer> COUNT = new HashMap<>();

    public static PhoneAuthProvider getInstance() { return INSTANCE; }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The last code "sent by SMS" to this number, or null. */
    public static synchronized String sentCode(String phoneNumber) { return LAST_CODE.get(phoneNumber); }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * Ignores timeout, unit, activity and the resend token, and does no auto-retrieval, so
     * onVerificationCompleted and onCodeAutoRetrievalTimeOut never fire here. Firebase calls
     * onCodeAutoRetrievalTimeOut once the timeout passes. A resend here is just a new request and
     * counts toward the limit.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!isValid(phoneNumber)) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            // The per-number count never resets while the process lives. Firebase enforces its
            // request limits on its servers.
            int sent = COUNT.getOrDefault(phoneNumber, 0);
            if (sent >= MAX_CODES_PER_NUMBER) {
                main.post(() -> callbacks.onVerificationFailed(new FirebaseTooManyRequestsException(
                        "We have blocked all requests from this device due to unusual activity.")));
                return;
            }
            COUNT.put(phoneNumber, sent + 1);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SENT.put(verificationId, new String[]{phoneNumber, code});
            LAST_CODE.put(phoneNumber, code);
        }
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    private static boolean isValid(String phoneNumber) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return phoneNumber != null && phoneNumber.startsWith("+") && util.isValidNumber(util.parse(phoneNumber, null));
        } catch (Exception e) {
            return false;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}

        public void onCodeAutoRetrievalTimeOut(String verificationId) {}
    }

    public static class ForceResendingToken implements Parcelable {
        @Override public int describeContents() { return 0; }

        @Override public void writeToParcel(Parcel dest, int flags) {}

        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override public ForceResendingToken createFromParcel(Parcel in) { return new ForceResendingToken(); }
            @Override public ForceResendingToken[] newArray(int size) { return new ForceResendingToken[size]; }
        };
    }
}
