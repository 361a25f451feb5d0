// Stand-in for the content-shell browser engine (renamed package): one page.
package org.telrorio.content_public.browser;

import org.telrorio.ui.base.EventForwarder;

public interface WebContents {
    NavigationController getNavigationController();
    String getVisibleUrl();
    String getTitle();
    String getLastCommittedUrl();
    boolean isReady();
    void selectAll();
    void replace(String text);
    void collapseSelection();
    void suspendAllMediaPlayers();
    EventForwarder getEventForwarder();
}
