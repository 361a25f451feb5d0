/*
 * Event wrapping a Firebase phone auth credential for delivery to subscribers.
 */
package `in`.bravebex.events

import com.google.firebase.auth.PhoneAuthCredential

class FirebaseAuthCredentialEvent(val credential: PhoneAuthCredential)
