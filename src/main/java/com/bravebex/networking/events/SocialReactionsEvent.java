/*
 * Event holding a page of ResourceItem reactions plus a separately reported total, with
 * getUniqueList reducing the page to one entry per uid read from each item's payload.
 */
package com.bravebex.networking.events;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravebex.networking.model.ResourceItem;

import java.util.ArrayList;

public class SocialReactionsEvent extends SocialBaseEvent {
    @Nullable
    protected final ArrayList<ResourceItem> list;
    @Nullable
    public ArrayList<ResourceItem> getList() {
        return this.list;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * Comes from the caller rather than from list size; both shorter constructors set it to 0.
     */
    protected final int total;

    public SocialReactionsEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null, null, 0);
    }

    public SocialReactionsEvent(int requestId, int resultCode, Bundle payload) {
        this(requestId, resultCode, payload, null, 0);
    }

    public SocialReactionsEvent(int requestId, int resultCode, Bundle payload, @Nullable ArrayList<ResourceItem> list, int total) {
        super(requestId, resultCode, payload);
        this.list = list;
        this.total = total;
    }

    /**
     * Keeps the first item per non-null uid in original order, while every item without a uid
     * passes because the null check wins before users is consulted. For uids a, b, a, null, null
     * it returns items one, two, four and five. A null list yields an empty result.
     */
    public ArrayList<ResourceItem> getUniqueList() {
        ArrayList<String> users = new ArrayList<>();
        ArrayList<ResourceItem> result = new ArrayList<>();
        if (this.list != null) {
            for (ResourceItem item : this.list) {
                Bundle payload = item.getPayload();
                String uid = payload.getString("uid", null);
                if (uid == null || !users.contains(uid)) {
                    users.add(uid);
                    result.add(item);
                }
            }
        }
        return result;
    }
}
