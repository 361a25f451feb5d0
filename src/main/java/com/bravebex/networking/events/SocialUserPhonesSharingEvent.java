/*
 * Result event for sharing user phone numbers, holding only request id and result code.
 */
package com.bravebex.networking.events;

public class SocialUserPhonesSharingEvent extends SocialBaseEvent {
    public SocialUserPhonesSharingEvent(int requestId, int resultCode) {
        super(requestId, resultCode);
    }
}
