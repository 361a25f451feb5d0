/*
 * Mutable record of one social event between a creator and a target, each known by name and uid,
 * with a creation time, read and following flags and an extra Bundle payload. Every field but id
 * has a setter, so id is fixed at construction.
 */
package com.bravebex.networking.model;

import android.os.Bundle;

public class EventItem {
    private long created;
    private String creator;
    private String creatorUid;
    private boolean following;
    private String id;
    /**
     * No constructor sets this, so it is null until setPayload is called.
     */
    private Bundle payload;
    private boolean read;
    private String target;
    private String targetUid;
    private String type;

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

    public String getTarget() {
        return this.target;
    }

    public String getTargetUid() {
        return this.targetUid;
    }

    public String getType() {
        return this.type;
    }

    public boolean isFollowing() {
        return this.following;
    }

    public boolean isRead() {
        return this.read;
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

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setPayload(Bundle payload) {
        this.payload = payload;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each field is first reset to null, 0 or false and then overwritten with the arguments; read
     * and following stay false and payload stays null until their setters run.
     */
    public EventItem(String id, String type, String creatorUid, String creator, String targetUid, String target, long created) {
        this.id = null;
        this.type = null;
        this.creatorUid = null;
        this.creator = null;
        this.targetUid = null;
        this.target = null;
        this.created = 0L;
        this.read = false;
        this.following = false;
        this.id = id;

        this.type = type;
        this.creatorUid = creatorUid;
        this.creator = creator;
        this.target = target;
        this.targetUid = targetUid;
        this.created = created;
    }

    /**
     * Builds an item from its id alone; every other field keeps its reset value until a setter
     * fills it.
     */
    public EventItem(String id) {
        this.id = null;
        this.type = null;
        this.creatorUid = null;
        this.creator = null;
        this.targetUid = null;
        this.target = null;
        this.created = 0L;
        this.read = false;
        this.following = false;
        this.id = id;
    }
}
