/*
 * Result event for a send-resource request that adds nothing to SocialBaseEvent; the two-argument
 * form passes a null payload.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialSendResourceResultEvent extends SocialBaseEvent {
    public SocialSendResourceResultEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null);
    }

    public SocialSendResourceResultEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
    }
}
