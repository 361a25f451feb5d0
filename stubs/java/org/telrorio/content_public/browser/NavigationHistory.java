// Stand-in for the content-shell browser engine (renamed package): a snapshot of a page's history.
package org.telrorio.content_public.browser;

/**
 * Holds only the two counts given, with no entries.
 */
public class NavigationHistory {
    private final int entryCount;
    private final int currentEntryIndex;

    public NavigationHistory(int entryCount, int currentEntryIndex) {
        this.entryCount = entryCount;
        this.currentEntryIndex = currentEntryIndex;
    }

    public int getEntryCount() { return entryCount; }

    public int getCurrentEntryIndex() { return currentEntryIndex; }
}
