/*
 * Event carrying the push topic names returned for a request; topics starts as an empty list and
 * only the four-argument constructor replaces it.
 */
package com.bravebex.networking.events;

import android.os.Bundle;

import java.util.ArrayList;

public class SocialPushTopicsEvent extends SocialBaseEvent {
    /**
     * Starts empty so the two shorter constructors never return null from getTopics; the
     * four-argument constructor stores whatever list it is given, null included.
     */
    private ArrayList<String> topics = new ArrayList<>();

    public ArrayList<String> getTopics() {
        return this.topics;
    }

    public SocialPushTopicsEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null);
    }

    public SocialPushTopicsEvent(int requestId, int resultCode, Bundle payload) {
        super(requestId, resultCode, payload);
    }

    public SocialPushTopicsEvent(int requestId, int resultCode, Bundle payload, ArrayList<String> topics) {
        super(requestId, resultCode, payload);
        this.topics = topics;
    }
}
