/*
 * Two unit checks of networking rules: PriorityAsyncThreadHandler running queued work on a
 * one-thread PriorityThreadPoolExecutor by priority, and ResourceModelParser applying a server
 * time delta to a resource's created time.
 */
package com.bravebex.networking;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor;
import com.bravebex.networking.services.network.PriorityAsyncThreadHandler;
import com.bravebex.networking.services.parsers.ResourceModelParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerRulesTest {
    /** Queued work runs by priority, highest first, through executeOnThread's wrapper. */
    @Test
    public void prioritizedHandlerRunsHigherPriorityFirst() throws Exception {
        // One core and one maximum thread, so every task waits in the queue behind the blocking
        // one and the queue alone decides order.
        PriorityThreadPoolExecutor executor = new PriorityThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, 0);
        // The anonymous subclass wraps executeWithPriority in a method the test can call.
        var handler = new PriorityAsyncThreadHandler(executor) {
            void run(int priority, Runnable r) { executeWithPriority(priority, r); }
        };
        CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(3);
        List<Integer> order = new ArrayList<>();
        // Holds the only thread until gate opens, so priorities 1, 9 and 5 queue together and then
        // run as 9, 5, 1.
        executor.execute(() -> { try { gate.await(); } catch (InterruptedException ignored) { } });
        for (int p : new int[]{1, 9, 5}) {
            handler.run(p, () -> { order.add(p); done.countDown(); });
        }
        gate.countDown();
        done.await(5, TimeUnit.SECONDS);
        assertEquals(List.of(9, 5, 1), order);
        executor.shutdown();
    }

    /** The delta is local minus server time, so a server clock 500 ms behind moves created later. */
    @Test
    public void serverTimeDeltaShiftsCreatedToLocalTime() throws Exception {
        JSONObject json = new JSONObject().put("_id", "youtube:a").put("created_ts", 1000);
        // created_ts 1000 with delta 500 yields 1_000_500, that is 1000 × 1000 + 500, so the
        // timestamp is scaled by 1000 before the delta is added.
        assertEquals(1_000_500L, ResourceModelParser.INSTANCE.parseResource(json, 500).getCreated());
    }
}
