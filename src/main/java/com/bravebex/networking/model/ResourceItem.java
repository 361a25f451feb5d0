/*
 * Mutable model of one social resource with an id, type, creator name and uid, creation time,
 * badge list and Bundle payload; every field starts null or 0 and is filled through setters.
 * SocialReactionsEvent.getUniqueList reads the uid key from this payload, so items passed to that
 * method need a non-null payload.
 */
package com.bravebex.networking.model;

import android.os.Bundle;

import java.util.ArrayList;

public class ResourceItem {
    /**
     * No initializer, so it is null until setBadges runs, not an empty list.
     */
    private ArrayList<String> badges;
    private long created;
    private String creator = null;
    private String creatorUid = null;
    private String id = null;
    /**
     * Carries extra keys such as uid; it stays null until setPayload is called.
     */
    private Bundle payload;
    private String type = null;

    public ArrayList<String> getBadges() {
        return this.badges;
    }

    public long getCreated() {
        return this.created;
    }

    public String getCreator() {
        return this.creator;
    }

    public String getCreatorUid() {
        return this.creatorUid;
    }

    public String getId() {
        return this.id;
    }

    public Bundle getPayload() {
        return this.payload;
    }

    public String getType() {
        return this.type;
    }

    public void setBadges(ArrayList<String> badges) {
        this.badges = badges;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPayload(Bundle payload) {
        this.payload = payload;
    }

    public void setType(String type) {
        this.type = type;
    }
}
