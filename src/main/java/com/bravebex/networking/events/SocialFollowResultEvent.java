/*
 * Result of a follow or unfollow request, with an int request type.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

/**
 * Result for follow/unfollow profile request
 */

public class SocialFollowResultEvent extends SocialBaseEvent {
        private int requestType;

        /**
         * Parameter order is status then identity, the reverse of the base constructors. Swapping
         * them still compiles because both are ints.
         */
        public SocialFollowResultEvent(final int status, final int requestIdentity) {
            this(status, requestIdentity, null);
        }

        public int getRequestType() {
            return requestType;
        }

        public SocialFollowResultEvent(final int status, final int requestIdentity, final Bundle bundle) {
            // requestType defaults to 0.
            this(status, requestIdentity, bundle, 0);
        }

        public SocialFollowResultEvent(final int status, final int requestIdentity, final Bundle bundle, final int requestType) {
            super(requestIdentity, status, bundle);
            this.requestType = requestType;
        }
}
