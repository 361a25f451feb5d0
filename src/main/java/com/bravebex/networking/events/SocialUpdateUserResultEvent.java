/*
 * Result event for a user info update that adds nothing to SocialBaseEvent beyond an optional
 * payload.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialUpdateUserResultEvent extends SocialBaseEvent {
    public SocialUpdateUserResultEvent(int requestId, int resultCode) {
        super(requestId, resultCode);
    }

    public SocialUpdateUserResultEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
    }
}
