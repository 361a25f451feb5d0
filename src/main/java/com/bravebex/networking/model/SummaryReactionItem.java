/*
 * Mutable summary of one reaction type: the type name, a count and an added flag, starting at
 * null, 0 and false until setters run.
 */
package com.bravebex.networking.model;

public class SummaryReactionItem {
    private boolean added = false;
    private int count = 0;
    private String type = null;

    public int getCount() {
        return this.count;
    }

    public String getType() {
        return this.type;
    }

    public boolean isAdded() {
        return this.added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(String type) {
        this.type = type;
    }
}
