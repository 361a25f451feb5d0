/*
 * Wraps a list that can be frozen so callers can walk it while adds, removes and clears are
 * deferred instead of changing it. While frozen, each mutation is recorded in a pending list or
 * flag, and unfreeze replays them under the same lock before lifting the freeze, so freeze and
 * unfreeze must be paired. Reads and sort use the live list directly, without the lock.
 */
package com.bravebex.basevr.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FreezableArrayList<E> {

    private static final String logTag = FreezableArrayList.class.getCanonicalName();

    /**
     * The live list, and also the monitor that guards every mutation as well as freeze and
     * unfreeze.
     */
    private final ArrayList<E> items;
    private final ArrayList<E> pendingAdds;
    private final ArrayList<E> pendingRemoves;

    private boolean frozen = false;
    /**
     * Set by clear during a freeze. Because applyPending clears first and adds afterwards, pending
     * adds made before that clear still survive it.
     */
    private boolean clearScheduled = false;

    public FreezableArrayList() {
        items = new ArrayList<>();
        pendingAdds = new ArrayList<>();
        pendingRemoves = new ArrayList<>();
    }

//================================================================================
// Private methods
//================================================================================

    private void applyPending() {
        if (clearScheduled) {
            items.clear();
            clearScheduled = false;
        }

        if (!pendingAdds.isEmpty()) {
            items.addAll(pendingAdds);
            pendingAdds.clear();
        }

        // removeAll drops every occurrence of each pending element, whereas the unfrozen remove
        // drops only the first one; an element both added and removed while frozen ends up absent,
        // since removes are applied last.
        if (!pendingRemoves.isEmpty()) {
            items.removeAll(pendingRemoves);
            pendingRemoves.clear();
        }
    }

//================================================================================
// Public methods
//================================================================================

    public void add(E element) {
        synchronized (items) {
            if (frozen) {
                pendingAdds.add(element);
                FdLog.d(logTag, "Add during freezed");
            } else {
                items.add(element);
            }
        }
    }

    public void clear() {
        synchronized (items) {
            if (frozen) {
                clearScheduled = true;
                FdLog.d(logTag, "Clear scheduled during freezed");
            } else {
                items.clear();
            }
        }
    }

    public boolean contains(E element) {
        return items.contains(element);
    }

    public void freeze() {
        synchronized (items) {
            frozen = true;
        }
    }

    public E get(int i) {
        return items.get(i);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void remove(E element) {
        synchronized (items) {
            if (frozen) {
                pendingRemoves.add(element);
                FdLog.d(logTag, "Remove during freezed");
            } else {
                items.remove(element);
            }
        }
    }

    public void remove(int index) {
        synchronized (items) {
            if (frozen) {
                // The index is resolved against the live list right away, so it must be valid now
                // or get throws.
                pendingRemoves.add(items.get(index));
                FdLog.d(logTag, "Remove by index during freezed");
            } else {
                items.remove(index);
            }
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * Sorts the live list even while frozen.
     */
    public void sort(Comparator<E> comparator) {
        Collections.sort(items, comparator);
    }

    public void unfreeze() {
        synchronized (items) {
            applyPending();
            frozen = false;
        }
    }
}
