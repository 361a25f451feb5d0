// Stand-in for Google Play services Tasks: a result or failure that calls its listeners on the
// main thread (or the executor given) once it completes.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<T> {
    private static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized boolean isComplete() { return complete; }
    public synchronized boolean isSuccessful() { return complete && exception == null; }
    public synchronized Exception getException() { return exception; }

    /**
     * Before completion this returns null, where Play services throws IllegalStateException. A
     * failure comes wrapped in a plain RuntimeException, not RuntimeExecutionException.
     */
    public synchronized T getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) { return when(MAIN, () -> l.onComplete(this)); }
    /**
     * Ignores the activity. Play services removes the listener when that activity stops.
     */
    public Task<T> addOnCompleteListener(Activity a, OnCompleteListener<T> l) { return addOnCompleteListener(l); }
    public Task<T> addOnCompleteListener(Executor e, OnCompleteListener<T> l) { return when(e, () -> l.onComplete(this)); }

    public Task<T> addOnFailureListener(OnFailureListener l) {
        return when(MAIN, () -> { if (exception != null) l.onFailure(exception); });
    }

    private Task<T> when(Executor e, Runnable r) {
        Runnable run = () -> e.execute(r);
        synchronized (this) {
            if (!complete) { pending.add(run); return this; }
        }
        run.run();
        return this;
    }

    void finish(T value, Exception failure) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = failure;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) r.run();
    }
}
