/*
 * Checks the browser wrapper's session bookkeeping against host callbacks built as dynamic
 * proxies, which log every call into calls. The test sets a current activity, starts the wrapper
 * with a texture pool and opens two sessions. It then kills the active one and checks that no
 * session is active and no delegate bridge is left until another session is chosen. Finally,
 * shutting the runtime down must hand the page texture back to the pool. The main looper is idled
 * after each wrapper call so that work posted there runs, and pool.render runs the pool's GL-side
 * work.
 */
package com.bravebex.browser.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bravebex.application.ApplicationConfiguration;
import com.bravebex.external_texture.wrappers.ExternalTexturesPoolWrapperObject;
import com.bravebex.external_texture.wrappers.ITextureIdListenerWrapperProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The host opens two tabs and closes the active one: no session may stay active afterwards. */
@RunWith(RobolectricTestRunner.class)
public class BrowserWrapperObjectTest {
    /**
     * Entries take the form "name" or "name firstArgument", for example "OnSessionKilled 2" after
     * session 2 is killed.
     */
    private final List<String> calls = new ArrayList<>();

    /** The host's proxies: each call is recorded; methods returning a value answer false/0/null. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type) {
        // Every proxy made here shares one handler and one log. The return value is chosen by the
        // method's return type: Boolean.FALSE for boolean, 0 for int, null otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName() + (a != null && a.length > 0 ? " " + a[0] : ""));
            Class<?> r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
        });
    }

    private static void idle() {
        // Runs every task now due on the main looper, which is where the wrapper posts its work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closingTheActiveTabLeavesNoActiveSession() {
        // The wrapper is given a resumed activity through the configuration singleton before
        // initConfiguration is called.
        ApplicationConfiguration.INSTANCE.setActivityCurrent(
                Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        BrowserWrapperObject browser = new BrowserWrapperObject();
        ExternalTexturesPoolWrapperObject pool = new ExternalTexturesPoolWrapperObject();
        ITextureIdListenerWrapperProxy textures = host(ITextureIdListenerWrapperProxy.class);
        // One texture proxy fills both texture-listener slots, so calls on either slot land in the
        // same log.
        browser.initConfiguration(640, 480, "", "", host(IGeckoEventHandlerWrapperProxy.class),
                host(IGeckoSessionListenerWrapperProxy.class), host(IBrowserLifecycleWrapperProxy.class),
                pool, textures, textures);
        idle();
        pool.render(); // the host's GL thread creates the page texture
        idle();
        assertTrue(calls.contains("onBrowserReady"));

        browser.startNewSessionAsync(1, "http://127.0.0.1:1/a");
        idle();
        browser.startNewSessionAsync(2, "http://127.0.0.1:1/b");
        idle();
        assertEquals(2, browser.getActiveSessionId());

        // Session 2 is the active one, so this kills the active session.
        browser.killSession(2);
        idle();
        assertTrue(calls.contains("OnSessionKilled 2"));
        assertEquals(-1, browser.getActiveSessionId());
        assertNull(browser.getDelegateBridge());
        // With no active session, this call must return without error.
        browser.loadUrl("http://127.0.0.1:1/c"); // reaches no closed session

        // Choosing the surviving session must make it active again and restore a delegate bridge.
        browser.setActiveSessionId(1);
        idle();
        assertEquals(1, browser.getActiveSessionId());
        assertNotNull(browser.getDelegateBridge());

        // Closing the browser gives the page texture back to the pool.
        browser.shutdownRuntime();
        idle();
        pool.render();
        assertTrue(calls.contains("recycle"));
    }
}
