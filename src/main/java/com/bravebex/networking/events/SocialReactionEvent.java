/*
 * Result event for a single reaction request that adds nothing to SocialBaseEvent; the
 * two-argument form passes a null payload.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialReactionEvent extends SocialBaseEvent {
    public SocialReactionEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null);
    }

    public SocialReactionEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
    }
}
