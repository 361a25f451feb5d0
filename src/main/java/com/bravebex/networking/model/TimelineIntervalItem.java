/*
 * Mutable bucket of a timeline with an index, a count and a list of ResourceItem entries, all set
 * through setters. The count is stored on its own rather than taken from items, so the two agree
 * only if the caller keeps them in step; items starts null.
 */
package com.bravebex.networking.model;

import java.util.List;

public class TimelineIntervalItem {
    private int count;
    private int index;
    private List<ResourceItem> items;

    public int getCount() {
        return this.count;
    }

    public int getIndex() {
        return this.index;
    }

    public List<ResourceItem> getItems() {
        return this.items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
    }
}
