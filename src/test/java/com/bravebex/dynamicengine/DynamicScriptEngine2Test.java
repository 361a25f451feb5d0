/*
 * Runs JavaScript through the dynamic script engine, whose only command handler downloads through
 * a general fetcher. The named function receives the parameter map as an object and may pass a
 * command object to Global.execute. The engine routes that command by name to a handler and
 * returns the handler's answer to the script. The function's return value comes out as the JSON
 * context of a success result, with warnings alongside; a script that cannot be run comes out as
 * an error result.
 */
package com.bravebex.dynamicengine;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravebex.infrastructure.network.GeneralFetcher;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicScriptEngine2Test {
    private final DynamicScriptEngine2 engine = new DynamicScriptEngine2(
            List.of(new DownloadCommandHandler(new GeneralFetcher())), new JavascriptEvaluator());

    /** A script downloads through Global.execute and returns an object built from the answer. */
    @Test
    public void scriptDownloadsThroughGlobalExecute() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress for the
        // URL; backlog 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // The content length is set from the byte array, so the body is sent with a fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            // The script trims and upper-cases the downloaded content, so "hello" must come back
            // as "HELLO"; that shows the answer reached the script as text.
            ScriptCommand script = new ScriptCommand("function execute(p) {"
                    + " var r = Global.execute({command: 'download', url: p.url});"
                    + " return {status: r.status, text: r.content.trim().toUpperCase()}; }", "execute");
            ScriptExecutionResult result = engine.executeDynamicScript(script, Collections.singletonMap("url", url));
            JSONObject context = ((SuccessExecutionResult) result).getResultContext();
            assertEquals(200, context.getInt("status"));
            assertEquals("HELLO", context.getString("text"));
        } finally {
            // stop(0) closes the server at once, and it runs even when an assertion fails.
            server.stop(0);
        }
    }

    /** An unknown command gives null to the script and a warning; a broken script gives an error. */
    @Test
    public void unknownCommandWarnsAndBrokenScriptFails() {
        // No handler is registered for the 'other' command, so Global.execute gives the script
        // null, missing is true, and the engine records exactly one warning.
        ScriptCommand unknown = new ScriptCommand("function execute(p) {"
                + " return {missing: Global.execute({command: 'other'}) == null}; }", "execute");
        SuccessExecutionResult ok = (SuccessExecutionResult) engine.executeDynamicScript(unknown, Collections.emptyMap());
        assertTrue(ok.getResultContext().optBoolean("missing"));
        assertEquals(1, ok.getWarnings().size());

        // This script declares no execute function, so calling the named function cannot succeed.
        ScriptExecutionResult broken = engine.executeDynamicScript(new ScriptCommand("var x = 1;", "execute"), Collections.emptyMap());
        assertTrue(broken instanceof ErrorExecutionResult);
    }
}
