/*
 * Describes a social request by id, handed to AbstractRequestEvent with a result code and an
 * optional Bundle. The REQUEST_ constants are the ids to pass as requestId.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

public class SocialRequestEvent extends AbstractRequestEvent {
    /**
     * The 34 ids are all distinct, ranging from 0 to 42 with 1 and 33 to 40 unused, so they can
     * serve as switch cases; a new id must not reuse a taken value.
     */
    public static final int REQUEST_ADD_REACTION = 4;
    public static final int REQUEST_ADD_TOP_FRIEND = 21;
    public static final int REQUEST_AVAILABLE_USERS = 13;
    public static final int REQUEST_BUDDIES = 24;
    public static final int REQUEST_COMMENTS = 11;
    public static final int REQUEST_COMMENTS_TIMELINE = 10;
    public static final int REQUEST_DIVE = 41;
    public static final int REQUEST_EVENTS = 6;
    public static final int REQUEST_FEED = 18;
    public static final int REQUEST_FEEDBACK = 9;
    public static final int REQUEST_FOLLOW = 16;
    public static final int REQUEST_FOLLOWERS = 15;
    public static final int REQUEST_FOLLOWING_USERS = 14;
    public static final int REQUEST_FRIENDS = 2;
    public static final int REQUEST_INCREASE_REFERRALS_COUNT = 27;
    public static final int REQUEST_LOG_HISTORY = 20;
    public static final int REQUEST_PROFILE = 0;
    public static final int REQUEST_PUSH_TOPICS = 25;
    public static final int REQUEST_REACTED_RESOURCES = 31;
    public static final int REQUEST_REACTIONS = 8;
    public static final int REQUEST_REACTIONS_SUMMARY = 3;
    public static final int REQUEST_READ_EVENT = 19;
    public static final int REQUEST_REFERRAL_LINK = 28;
    public static final int REQUEST_REGISTRATION_DEVICE = 26;
    public static final int REQUEST_REMOVE_REACTION = 5;
    public static final int REQUEST_REMOVE_TOP_FRIEND = 22;
    public static final int REQUEST_REPORT_RESOURCE = 30;
    public static final int REQUEST_RESOURCES = 7;
    public static final int REQUEST_SEND_RESOURCE = 12;
    public static final int REQUEST_SHARE_ITEM = 42;
    public static final int REQUEST_SHARE_LINK = 29;
    public static final int REQUEST_SHARE_USER_PHONES = 32;
    public static final int REQUEST_UNFOLLOW = 17;
    public static final int REQUEST_UPDATE_USER_INFO = 23;

    public SocialRequestEvent(int requestId, int resultCode) {
        super(requestId, resultCode);
    }

    public SocialRequestEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
    }

    /**
     * These two forms fix the result code at -1; a different code can only be given through the
     * other two constructors.
     */
    public SocialRequestEvent(int requestId) {
        super(requestId, -1);
    }

    public SocialRequestEvent(int requestId, Bundle payload) {
        super(requestId, -1, payload);
    }
}
