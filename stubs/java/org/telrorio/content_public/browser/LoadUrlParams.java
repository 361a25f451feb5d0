// Stand-in for the content-shell browser engine (renamed package): parameters of one navigation.
package org.telrorio.content_public.browser;

/**
 * Stores settings with no getters to read them back.
 */
public class LoadUrlParams {
    private final String url;
    private boolean shouldReplaceCurrentEntry;
    private int overrideUserAgent;

    public LoadUrlParams(String url) { this.url = url; }

    public void setShouldReplaceCurrentEntry(boolean replace) { shouldReplaceCurrentEntry = replace; }

    public void setOverrideUserAgent(int override) { overrideUserAgent = override; }
}
