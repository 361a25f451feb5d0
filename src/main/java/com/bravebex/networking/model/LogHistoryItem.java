/*
 * Entry of a history log carrying a uid, creation time, title, icon, meta tags and an optional
 * Bundle payload, all fixed at construction since the class has no setters. It extends
 * SocialBaseEvent, and because neither constructor calls super explicitly, SocialBaseEvent's
 * no-argument constructor runs.
 */
package com.bravebex.networking.model;

import android.os.Bundle;

import com.bravebex.networking.events.SocialBaseEvent;

public class LogHistoryItem extends SocialBaseEvent {
    private long created;
    private String icon;
    private String[] metaTags;
    /**
     * Held in this class's own field and set only by the six-argument constructor; the
     * five-argument form leaves it null.
     */
    private Bundle payload;
    private String title;
    private String uid;

    public long getCreated() {
        return this.created;
    }

    public String getIcon() {
        return this.icon;
    }

    public String[] getMetaTags() {
        return this.metaTags;
    }

    public Bundle getPayload() {
        return this.payload;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUid() {
        return this.uid;
    }

    public LogHistoryItem(String uid, long created, String title, String icon, String[] metaTags) {
        this(uid, created, title, icon, metaTags, null);
    }

    public LogHistoryItem(String uid, long created, String title, String icon, String[] metaTags, Bundle payload) {
        this.uid = uid;
        this.created = created;
        this.title = title;
        this.icon = icon;
        this.metaTags = metaTags;
        this.payload = payload;
    }
}
