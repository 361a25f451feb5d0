/*
 * Base for per-language keyboard handlers that compute candidate lists. It holds the context, the
 * event bus and the service's shared thread pool, and offers no-op init and dismiss hooks that the
 * service calls after building its map and on destroy.
 */
package com.bravebex.basevr.services.handlers;

import android.content.Context;

import com.bravebex.basevr.events.CandidatesRequestEvent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class AbstractKeyboardHandler {
    protected Context context;
    protected EventBus eventBus = EventBus.getDefault();
    protected ExecutorService threadExecutor;

    public AbstractKeyboardHandler(Context context, EventBus eventBus, ExecutorService threadExecutor){
        super();
        this.context = context;
        this.eventBus = eventBus;
        this.threadExecutor = threadExecutor;
    }

    /**
     * Drops the task once the shared pool has been shut down.
     */
    protected void executeOnThread(Runnable r){
        if(threadExecutor != null && !threadExecutor.isShutdown() && !threadExecutor.isTerminated()){
            threadExecutor.execute(r);
        }
    }

    public void init(){

    }

    public void dismiss(){

    }

    public abstract List<String> getCandidatesRequest(CandidatesRequestEvent event);
}
