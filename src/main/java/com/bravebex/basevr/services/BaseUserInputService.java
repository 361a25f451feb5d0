/*
 * Android started service that connects user input to the EventBus. On creation it sets up a
 * speech recognition handler and a language-keyed map of keyboard handlers, then subscribes
 * itself. Candidate requests are answered on a pool of worker threads: it looks up the handler for
 * the request's language and posts a CandidatesListEvent. Numbered speech commands are passed to
 * the speech handler on the main thread. Subclasses supply the keyboard map and react to
 * configuration events, and teardown dismisses every handler, releases the recognizer,
 * unsubscribes and shuts the pool down.
 */
package com.bravebex.basevr.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.bravebex.basevr.events.CandidatesListEvent;
import com.bravebex.basevr.events.CandidatesRequestEvent;
import com.bravebex.basevr.events.SpeechCommandEvent;
import com.bravebex.basevr.events.UserInputConfigurationEvent;
import com.bravebex.basevr.services.handlers.AbstractKeyboardHandler;
import com.bravebex.basevr.services.handlers.AndroidSpeechRecognitionHandler;
import com.bravebex.basevr.services.handlers.BaseSpeechRecognitionHandler;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseUserInputService extends Service {
    protected EventBus eventBus = EventBus.getDefault();
    /**
     * Shared with the keyboard handlers built by subclasses, so once it is shut down in onDestroy
     * their executeOnThread calls drop new tasks as well.
     */
    protected ExecutorService threadExecutor = Executors.newFixedThreadPool(10);
    /**
     * Keyed by the language code of a CandidatesRequestEvent and filled by fetchKeyboardHandlers.
     */
    protected SparseArray<AbstractKeyboardHandler> keyboardHandlers;

    protected BaseSpeechRecognitionHandler speechRecognitionHandler;
    private static final String logTag = UserInputService.class.getSimpleName();


    /**
     * Tasks submitted after the pool is shut down are silently dropped rather than rejected with
     * an exception.
     */
    private void runOnExecutor(Runnable r){
        if(threadExecutor != null && !threadExecutor.isShutdown() && !threadExecutor.isTerminated()){
            threadExecutor.execute(r);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FdLog.d(logTag, "onCreate");

        // A handler that is already set is kept; otherwise one for the default language is
        // created.
        if(speechRecognitionHandler == null)
            speechRecognitionHandler = new AndroidSpeechRecognitionHandler(this, eventBus);
        speechRecognitionHandler.init();
        fetchKeyboardHandlers();
        // Registration comes last so that the handlers exist before any event reaches this
        // service, including sticky events replayed at registration.
        if(!eventBus.isRegistered(this))
            eventBus.registerSticky(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FdLog.d(logTag, "onDestroy");

        for (int i = 0; i < keyboardHandlers.size(); i++)
            keyboardHandlers.get(keyboardHandlers.keyAt(i)).dismiss();

        speechRecognitionHandler.releaseSpeechRecognizer();
        speechRecognitionHandler.dismiss();

        if(eventBus.isRegistered(this))
            eventBus.unregister(this);
        threadExecutor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);
        FdLog.d(logTag, "onStartCommand");

        return res;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the posting thread and only queues the lookup. An unknown language yields an empty
     * list, so a CandidatesListEvent is still posted for each request that reaches the pool.
     */
    public void onEvent(final CandidatesRequestEvent event){
        runOnExecutor(new Runnable(){
            @Override
            public void run() {
                List<String> result;
                AbstractKeyboardHandler keyboardHandler = keyboardHandlers.get(event.language);
                if (keyboardHandler != null)
                    result = keyboardHandler.getCandidatesRequest(event);
                else
                    result = new ArrayList<>();
                eventBus.post(new CandidatesListEvent(result));
            }
        });
    }

    public abstract void onEvent(UserInputConfigurationEvent event);


    /**
     * Delivered on the main thread. Command 0 creates the recognizer, 1 releases it, 2 starts
     * listening with the event's bundle and 3 stops; any other value is ignored.
     */
    public void onEventMainThread(final SpeechCommandEvent event) {
        switch (event.getCommand()) {
            case 0:
                speechRecognitionHandler.initSpeechRecognizer();
                break;

            case 1:
                speechRecognitionHandler.releaseSpeechRecognizer();
                break;

            case 2:
                speechRecognitionHandler.startRecognition(event);
                break;

            case 3:
                speechRecognitionHandler.stopRecognition();
                break;
        }
    }

    protected abstract void fetchKeyboardHandlers();
}
