// Stand-in for the content-shell browser engine (renamed package): a page's history and loading.
package org.telrorio.content_public.browser;

public interface NavigationController {
    void setUseDesktopUserAgent(boolean override, boolean reloadOnChange);
    boolean canGoBack();
    boolean canGoForward();
    void goBack();
    void goForward();
    void clearHistory();
    void loadUrl(LoadUrlParams params);
    void reload(boolean checkForRepost);
    NavigationHistory getNavigationHistory();
}
