/*
 * Packs a list of profiles and a total count as an event, read through getFriends and getTotal.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import com.bravebex.networking.model.ProfileItem;

import java.util.ArrayList;

/**
 * Pack user list as event
 */

public class SocialFriendsEvent extends SocialBaseEvent {
    protected final  ArrayList<ProfileItem> list;
    /**
     * This 0 initializer runs before the constructor body, which always assigns total again, so
     * the value seen is the constructor argument.
     */
    protected int total = 0;

    /**
     * List and bundle are null and total is 0.
     */
    public SocialFriendsEvent(final int requestIdentity, final int status) {
        this(requestIdentity, status, null, null, 0);
    }

    public ArrayList<ProfileItem> getFriends() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public SocialFriendsEvent(final int requestIdentity, final int status, final Bundle bundle) {
        this(requestIdentity, status, bundle, null, 0);
    }

    public SocialFriendsEvent(final int requestIdentity, final int status, final Bundle bundle, final ArrayList<ProfileItem> list, final int total) {
        super(requestIdentity, status, bundle);
        this.list = list;
        this.total = total;
    }
}
