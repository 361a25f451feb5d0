// Stand-in for Firebase: FirebaseNetworkException.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) { super(message); }
}
