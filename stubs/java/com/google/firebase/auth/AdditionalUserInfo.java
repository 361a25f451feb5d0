// Stand-in for Firebase Auth: AdditionalUserInfo.
package com.google.firebase.auth;

public interface AdditionalUserInfo {
    boolean isNewUser();
}
