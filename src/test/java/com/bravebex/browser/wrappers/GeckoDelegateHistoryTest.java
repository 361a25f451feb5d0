/*
 * Checks how the Gecko delegate wrapper forwards history changes to the host's OnVisited. The
 * wrapper is built around a session and then reached only as the history delegate that session
 * holds. History lists are fed straight to that delegate, as the engine would feed them. The host
 * proxy records OnVisited's first argument and answers false or null to every call.
 */
package com.bravebex.browser.wrappers;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSession.HistoryDelegate.HistoryItem;
import org.mozilla.geckoview.GeckoSession.HistoryDelegate.HistoryList;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A tab's history reaches the host once per new entry, and not at all in private browsing. */
@RunWith(RobolectricTestRunner.class)
public class GeckoDelegateHistoryTest {
    private final List<String> visited = new ArrayList<>();

    /**
     * Builds a history list whose current index is current, with one item per URI in order, each
     * titled "title " plus its URI. For example, current 1 with two URIs makes the second item
     * current.
     */
    private static HistoryList history(int current, String... uris) {
        HistoryList list = new HistoryList(current);
        for (String uri : uris) list.add(new HistoryItem(uri, "title " + uri));
        return list;
    }

    @Test
    public void visitsAreReportedOncePerEntryAndNotInPrivateMode() {
        IGeckoEventHandlerWrapperProxy host = (IGeckoEventHandlerWrapperProxy) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IGeckoEventHandlerWrapperProxy.class}, (p, m, a) -> {
                    if (m.getName().equals("OnVisited")) visited.add((String) a[0]);
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        GeckoSession session = new GeckoSession(new GeckoSessionSettings.Builder().build());
        GeckoDelegateWrapperObject delegate = new GeckoDelegateWrapperObject(RuntimeEnvironment.getApplication(), session, host, 1);
        // The test never calls the wrapper's history methods directly; it uses whatever history
        // delegate the session holds after the wrapper was built.
        GeckoSession.HistoryDelegate engine = session.getHistoryDelegate();

        engine.onHistoryStateChange(session, history(0, "http://127.0.0.1:1/a"));
        engine.onHistoryStateChange(session, history(0, "http://127.0.0.1:1/a")); // title update, same entry
        engine.onHistoryStateChange(session, history(1, "http://127.0.0.1:1/a", "http://127.0.0.1:1/b"));
        delegate.setPrivateBrowsing(true);
        // Sent after private browsing is switched on. Its current entry is new, yet the expected
        // list below stops before it.
        engine.onHistoryStateChange(session, history(2, "http://127.0.0.1:1/a", "http://127.0.0.1:1/b", "http://127.0.0.1:1/c"));

        // Before privacy the current entries were the first URI, the first again, then the second.
        // Only two reach the host, so a repeated current entry is reported once.
        assertEquals(List.of("http://127.0.0.1:1/a", "http://127.0.0.1:1/b"), visited);
    }
}
