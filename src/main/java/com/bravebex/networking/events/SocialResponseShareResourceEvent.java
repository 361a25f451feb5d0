/*
 * Result of sharing a resource, keeping the ResourceModel passed in next to the request id, result
 * code and payload.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.pulse.services.data.ResourceModel;

public class SocialResponseShareResourceEvent extends SocialBaseEvent {
    private ResourceModel resource;

    public SocialResponseShareResourceEvent(int requestId, int resultCode, Bundle payload, ResourceModel resource) {
        super(requestId, resultCode, payload);
        this.resource = resource;
    }

    public ResourceModel getResource() {
        return this.resource;
    }
}
