/*
 * Keyboard handler for language code 0 that returns a new empty candidate list for every request,
 * so English requests produce an empty CandidatesListEvent.
 */
package com.bravebex.basevr.services.handlers;

import android.content.Context;

import com.bravebex.basevr.events.CandidatesRequestEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class EnglishKeyboardHandler extends AbstractKeyboardHandler {
    public EnglishKeyboardHandler(Context context, EventBus eventBus, ExecutorService threadExecutor){
        super(context, eventBus, threadExecutor);
    }

    @Override
    public List<String> getCandidatesRequest(CandidatesRequestEvent event){
        List<String> result = new ArrayList<>();
        return result;
    }
}
