/*
 * Packs many small deferred jobs into one Runnable: each instance holds an integer kind and one
 * target object, and run() switches on the kind, casts the target to the type that branch expects
 * and acts on it. A kind paired with the wrong target fails with ClassCastException when run, not
 * when constructed. Kinds 23 and 27 delegate to private helpers that work under the target's own
 * locks. Any kind outside 0 to 28 treats the target as a HandlerThread and quits it.
 */
package app.task;

import app.dispatch.f1_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.p_2;

import b.q_2;

import app.delegate.k0_2;

import com.google.android.gms.internal.firebase_auth_api.b7_2;

import e2.s_2;

import g1.e0_2;
import g1.i0_2;
import g1.n_2;

import g2.u;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import k1.c0_2;
import k1.e1_2;
import k1.j0_2;

import k8.a0_2;
import k8.l0_2;
import k8.o_2;

import m1.g0_2;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch of run(); the typed constructors fix it at 5, 17 or 18, while the general
     * constructor accepts any value.
     */
    public final int kind;
    /**
     * Cast in run() to whatever type the branch for kind expects.
     */
    public final Object target;

    /**
     * Fixes kind 18, so run() delivers this message and then marks it done.
     */
    public TaskRunner(j0_2 player, e1_2 message) {
        this.kind = 18;
        this.target = message;
    }

    /**
     * Fixes kind 17 with the player as target, whatever int is passed.
     */
    public TaskRunner(j0_2 player, int unusedKind) {
        this.kind = 17;
        this.target = player;
    }

    /**
     * Fixes kind 5 with the map entry as target; run() reads the entry's key.
     */
    public TaskRunner(Map.Entry entry, z7.a_2 extra) {
        this.kind = 5;
        this.target = entry;
    }

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Under the lock latch.a, takes one count off latch.l unless latch.m is set; reaching zero
     * completes through latch.a(), and going below zero stores an IllegalStateException in latch.n
     * instead of completing.
     */
    private final void countDown() {
        t1.e_2 latch = (t1.e_2)this.target;
        synchronized(latch.a) {
            if(!latch.m) {
                long remaining = latch.l - 1L;
                latch.l = remaining;
                if(remaining <= 0L) {
                    // Going below zero, for example l going from 0 to -1, records the failure
                    // without throwing and skips completion; the nested lock on the same monitor
                    // works because Java monitors are reentrant.
                    if(remaining < 0L) {
                        IllegalStateException failure = new IllegalStateException();
                        synchronized(latch.a) {
                            latch.n = failure;
                        }
                        return;
                    }
                    // Reaching exactly zero, for example l going from 1 to 0, triggers completion.
                    latch.a();
                    return;
                }
            }
        }
    }

    /**
     * Sends pending entries on only when the holder's marked reference is marked, and passes a
     * copy rather than the live map.
     */
    private final void flushPendingPages() {
        b7_2 holder = (b7_2)this.target;
        AtomicReference queued = (AtomicReference)holder.c;
        Map map = null;
        queued.set(null);
        synchronized(holder) {
            if(((AtomicMarkableReference)holder.b).isMarked()) {
                AtomicMarkableReference markedRef = (AtomicMarkableReference)holder.b;
                l7.e_2 entries = (l7.e_2)markedRef.getReference();
                synchronized(entries) {
                    // Copied under the entries' own lock, so the map handed on is a fixed snapshot
                    // that later edits to entries.a do not change.
                    map = Collections.unmodifiableMap(new HashMap(entries.a));
                }
                // Clearing the mark inside the holder lock means a second run finds nothing to
                // flush until the mark is set again.
                markedRef.set(((l7.e_2)markedRef.getReference()), false);
            }
        }
        // Only a run that found the mark set passes data on, and it does so after releasing both
        // locks.
        if(map != null) {
            p7.e_2 writerRef = (p7.e_2)holder.d;
            ((l7.h_2)writerRef.b).h(((String)writerRef.a), map, holder.a);
        }
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Only case 22 reads this, turning it false when nothing is marked to send.
        boolean pending = true;
        switch(kind) {
            case 0: {
                a0_2 owner = (a0_2)this.target;
                ((b5.g_2)owner.e).f(new f1_2(owner, 2));
                return;
            }
            case 1: {
                b0_2 processOwner = (b0_2)this.target;
                p_2 registry = processOwner.f;
                // Setting c here is what lets the second check pass, so with both a and b at zero
                // one run sends ON_PAUSE and then ON_STOP; with a nonzero only the pause is sent.
                if(processOwner.b == 0) {
                    processOwner.c = true;
                    registry.e(androidx.lifecycle.h_2.ON_PAUSE);
                }
                if(processOwner.a == 0 && processOwner.c) {
                    registry.e(androidx.lifecycle.h_2.ON_STOP);
                    processOwner.d = true;
                }
                return;
            }
            case 2: {
                b.k_2 holder = (b.k_2)this.target;
                Runnable pendingRunnable = holder.b;
                if(pendingRunnable != null) {
                    pendingRunnable.run();
                    // Cleared only after the runnable returns; if it throws, the reference stays
                    // set.
                    holder.b = null;
                }
                return;
            }
            case 3: {
                q_2.a(((q_2)this.target));
                return;
            }
            case 4: {
                FlutterJNI flutterJNI = (FlutterJNI)((c9.b_2)this.target).b.f;
                flutterJNI.prefetchDefaultFontManager();
                return;
            }
            case 5: {
                o_2 key = (o_2)((Map.Entry)this.target).getKey();
                k8.p_2 entryState = key.a;
                if(entryState.b()) {
                    entryState.e.m();
                }
                return;
            }
            case 6: {
                ((d8.d_2)this.target).a(false);
                return;
            }
            case 7: {
                b7_2 registration = (b7_2)this.target;
                ((Context)registration.b).unregisterReceiver(((e1.a_2)registration.c));
                return;
            }
            case 8: {
                e1.a_2 receiver = (e1.a_2)this.target;
                if(receiver.c.a) {
                    receiver.a.a.D(3, false);
                }
                return;
            }
            case 9: {
                g1.p_2 callback = (g1.p_2)this.target;
                // Nothing happens if the referenced owner is gone.
                e2.e_2 owner = (e2.e_2)callback.a.get();
                if(owner != null) {
                    int networkType = callback.c.b();
                    e2.f_2 meter = owner.a;
                    synchronized(meter) {
                        int previousType = meter.n;
                        // Updates go ahead only when no type is recorded yet (0) or meter.e is
                        // set, and stop when the type is unchanged and a country code is already
                        // cached.
                        if(previousType == 0 || meter.e) {
                            if(previousType == networkType && meter.o != null) {
                                return;
                            }
                            meter.n = networkType;
                            // Types 1, 0 and 8 only record the new type and stop here; every other
                            // type refreshes the estimate below.
                            if(networkType != 1 && networkType != 0 && networkType != 8) {
                                // The country code is computed once and kept in meter.o for later
                                // type changes.
                                if(meter.o == null) {
                                    Context context = meter.a;
                                    String ignored = i0_2.a;
                                    String countryCode;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // Prefer the network's country, fall back to the default locale
                                    if(context != null
                                            && (telephonyManager = (TelephonyManager)context.getSystemService("phone")) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        countryCode = h5.i_2.g0(networkCountryIso);
                                    }
                                    else {
                                        countryCode = h5.i_2.g0(Locale.getDefault().getCountry());
                                    }
                                    meter.o = countryCode;
                                }
                                meter.l = meter.a(networkType);
                                meter.d.getClass();
                                long now = SystemClock.elapsedRealtime();
                                // Reports elapsed time since meter.h, or 0 when meter.g is not
                                // positive, with meter.i and the new meter.l, before the counters
                                // reset; for example h = 1000 and now = 4000 with g > 0 reports
                                // 3000.
                                meter.b((meter.g <= 0L ? 0 : ((int)(now - meter.h))), meter.i, meter.l);
                                meter.h = now;
                                meter.i = 0L;
                                meter.k = 0L;
                                meter.j = 0L;
                                // Resets the sample store, so samples gathered before this change
                                // are dropped.
                                s_2 samples = meter.f;
                                samples.a.clear();
                                samples.c = -1;
                                samples.d = 0;
                                samples.e = 0;
                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 10: {
                ((g2.d_2)this.target).h.d();
                return;
            }
            case 11: {
                ((u)this.target).m--;
                return;
            }
            case 12: {
                g2.a0_2 vsyncCallback = (g2.a0_2)this.target;
                // Hands the same callback back for the next vsync, so it keeps recurring as long
                // as this branch keeps being run.
                vsyncCallback.a.postVsyncCallback(vsyncCallback);
                return;
            }
            case 13: {
                ((i0.e_2)this.target).d().m(new c0.e_2("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                return;
            }
            case 14: {
                ((io.flutter.plugin.platform.q_2)this.target).e(false);
                return;
            }
            case 15: {
                ((k0.c_2)this.target).e().m(new c0.e_2("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                return;
            }
            case 16: {
                c0_2 player = (c0_2)this.target;
                g1.c_2 audioState = player.D;
                Context context = player.f;
                String ignored = i0_2.a;
                int sessionId = e1.i_2.u(context).generateAudioSessionId();
                // A session id of -1 from the platform is stored as 0 rather than kept as -1.
                Integer boxedId = (Integer)(audioState.f = -1 == sessionId ? 0 : sessionId);
                g1.b_2 update = new g1.b_2(audioState, boxedId, 0);
                e0_2 handler = (e0_2)audioState.c;
                // The update is posted only while the handler's looper thread is alive, so nothing
                // is queued to a stopped thread.
                if(handler.a.getLooper().getThread().isAlive()) {
                    handler.c(update);
                }
                return;
            }
            case 17: {
                l1.d_2 analytics = ((j0_2)this.target).R;
                analytics.L(analytics.G(), 1034, new k1.k_2(24));
                return;
            }
            case 18: {
                e1_2 message = (e1_2)this.target;
                try {
                    // Lets the compiler accept the checked exception caught below
                    if(false) {
                        throw (k1.j_2)null;
                    }
                    // Acquires and releases the message's monitor before delivery, so delivery
                    // waits for any thread holding it.
                    synchronized(message) {
                    }
                    try {
                        message.a.b(message.c, message.d);
                    }
                    finally {
                        // The finally block marks the message done with true even when delivery
                        // throws.
                        message.a(true);
                    }
                    return;
                }
                catch(k1.j_2 error) {
                    g1.a_2.f("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", error);
                    // Wrapped as unchecked because run() cannot throw checked exceptions.
                    throw new RuntimeException(error);
                }
            }
            case 19: {
                k0_2 queue = (k0_2)this.target;
                // Holding the deque's lock keeps other code that locks it from changing it during
                // iteration.
                synchronized(((ArrayDeque)queue.e)) {
                    SharedPreferences.Editor editor = ((SharedPreferences)queue.b).edit();
                    String key = (String)queue.c;
                    StringBuilder builder = new StringBuilder();
                    for(String item : (ArrayDeque<String>)queue.e) {
                        builder.append(item);
                        // Every item, including the last, is followed by the separator: items a
                        // and b with separator , give a,b,.
                        builder.append((String)queue.d);
                    }
                    // apply() updates the preferences in memory at once and writes to disk in the
                    // background, so this branch does not block on I/O.
                    editor.putString(key, builder.toString()).apply();
                    return;
                }
            }
            case 20: {
                l0_2 request = (l0_2)this.target;
                StringBuilder builder = new StringBuilder("Service took too long to process intent: ");
                builder.append(request.a.getAction());
                builder.append(" finishing.");
                Log.w("FirebaseMessaging", builder.toString());
                // trySetResult leaves an already completed task unchanged, so this does nothing if
                // the work finished first.
                request.b.trySetResult(null);
                return;
            }
            case 21: {
                l1.d_2 analytics = (l1.d_2)this.target;
                analytics.L(analytics.G(), 1028, new l1.c_2(2));
                analytics.f.d();
                return;
            }
            case 22: {
                p7.e_2 metadata = (p7.e_2)this.target;
                String value = null;
                // The value is read and its mark cleared together under the lock, so each marked
                // value is sent once; the send happens after the lock is released.
                synchronized(metadata.A) {
                    if(((AtomicMarkableReference)metadata.A).isMarked()) {
                        value = (String)((AtomicMarkableReference)metadata.A).getReference();
                        ((AtomicMarkableReference)metadata.A).set(value, false);
                    }
                    else {
                        pending = false;
                    }
                }
                if(pending) {
                    ((l7.h_2)metadata.b).i(((String)metadata.a), value);
                }
                return;
            }
            case 23: {
                this.flushPendingPages();
                return;
            }
            case 24: {
                ((n_2)this.target).e(-1, new l1.c_2(26));
                return;
            }
            case 25: {
                g0_2 sink = (g0_2)this.target;
                // Once a0 reaches the threshold the flag is set and the count restarts from zero;
                // below it nothing changes.
                if(sink.a0 >= 300000L) {
                    ((m1.i0_2)sink.n.b).m1_3 = true;
                    sink.a0 = 0L;
                }
                return;
            }
            case 26: {
                ((k5.i_2)this.target).p();
                return;
            }
            case 27: {
                this.countDown();
                return;
            }
            case 28: {
                t8.e_2 owner = (t8.e_2)this.target;
                ArrayList queue = owner.f;
                // Runs queued items head first and removes each only after it returns, stopping as
                // soon as owner.l becomes non-null, which a queued item may itself cause.
                while(!queue.isEmpty() && owner.l == null) {
                    ((u8.d_2)queue.get(0)).a.run();
                    queue.remove(0);
                }
                return;
            }
            default: {
                ((HandlerThread)this.target).quit();
                return;
            }
        }
    }
}
