/*
 * Result event for a device registration request that adds nothing to SocialBaseEvent; the
 * two-argument form passes a null payload.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialRegistrationDeviceEvent extends SocialBaseEvent {
    public SocialRegistrationDeviceEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null);
    }

    public SocialRegistrationDeviceEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
    }
}
