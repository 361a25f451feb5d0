/*
 * Handles English input: candidate requests carry all text typed since the history, an empty
 * pinyin part and type 0, while every edit comes from the base class.
 */
package com.bravebex.basevr.controls.keyboard.managers;

import com.bravebex.basevr.events.CandidatesRequestEvent;

import de.greenrobot.event.EventBus;

public class EnglishKeyboardInputManager extends AbstractKeyboardInputManager {

    public EnglishKeyboardInputManager(KeyboardInputManagerListener listener, CharSequence text, EventBus eventBus) {
        super(listener, text, eventBus);
    }

    /**
     * Запрос кандидатов
     */
    @Override
    protected void requestCandidates() {
        eventBus.post(new CandidatesRequestEvent(inputText.substring(currentInputStart), "", 0));
    }
}
