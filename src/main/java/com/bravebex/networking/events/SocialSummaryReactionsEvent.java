/*
 * Event carrying a list of SummaryReactionItem entries, one per reaction type. The list stays null
 * unless the four-argument constructor supplies it.
 */
package com.bravebex.networking.events;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravebex.networking.model.SummaryReactionItem;

import java.util.ArrayList;

public class SocialSummaryReactionsEvent extends SocialBaseEvent {
    @Nullable
    protected final ArrayList<SummaryReactionItem> list;
    /**
     * Not annotated, but returns null whenever a shorter constructor was used, so callers must
     * check.
     */
    public ArrayList<SummaryReactionItem> getReactions() {
        return this.list;
    }

    public SocialSummaryReactionsEvent(int requestId, int resultCode) {
        this(requestId, resultCode, null, null);
    }

    public SocialSummaryReactionsEvent(int requestId, int resultCode, Bundle payload) {
        this(requestId, resultCode, payload, null);
    }

    public SocialSummaryReactionsEvent(int requestId, int resultCode, Bundle payload, @Nullable ArrayList<SummaryReactionItem> list) {
        super(requestId, resultCode, payload);
        this.list = list;
    }

}
