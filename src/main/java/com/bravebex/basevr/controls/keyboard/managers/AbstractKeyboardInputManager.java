/*
 * Turns keyboard key clicks into edits of one text buffer and passes text and candidate-word
 * updates to a listener. onKeyClicked dispatches backspace, enter, clear or any other key. It then
 * reports the new text and calls the subclass's requestCandidates, which posts a request on the
 * event bus; the answer returns through onEvent to onCandidatesReceive and on to the listener.
 * inputText holds the whole text, and currentInputStart marks where the text typed after the
 * supplied history begins. The constructor registers the instance on the bus, so dismiss must be
 * called to unregister it.
 */
package com.bravebex.basevr.controls.keyboard.managers;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.events.CandidatesListEvent;
import com.bravebex.basevr.fragments.keyboard.CandidatesFragment;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Логика методов по работе с вводом текста общая для 2 типов клавиатур – английской и китайской,
 * поэтому она вынесена в общий родительский класс
 */
public abstract class AbstractKeyboardInputManager implements CandidatesFragment.CandidateChoiceListener,
        KeyboardLayoutFragment.OnKeyboardKeyClickListener {

    private static final String TAG = AbstractKeyboardInputManager.class.getSimpleName();

    //Сюда записывается все что вводится в текстовое поле ввода данных.
    protected StringBuilder inputText;

    // индекс, с которого начинается текущий ввод
    protected int currentInputStart;

    //При создании и закрытии регистрируемся\отменяем регистрацию в шине событий
    protected EventBus eventBus;

    protected List<String> candidates;

    protected KeyboardInputManagerListener listener;

    /**
     * Order matters here: setHistory must fill inputText before anything reads it. The empty
     * candidate list gives subclasses a non-null list to check, but only when a listener is
     * present, since onCandidatesReceive stores nothing otherwise. Subclass overrides of
     * setHistory run here, before the subclass's own field initializers.
     */
    public AbstractKeyboardInputManager(KeyboardInputManagerListener listener, CharSequence history, EventBus eventBus) {
        this.listener = listener;
        this.eventBus = eventBus;
        eventBus.register(this);
        setHistory(history);
        onCandidatesReceive(new ArrayList<String>());
    }

    /**
     * Фабрика создания обработчика ввода текста: 0 – английский, 1 – китайский
     */
    public static AbstractKeyboardInputManager getKeyboardInputManager(KeyboardInputManagerListener listener,
                                                                       int type,
                                                                       CharSequence text,
                                                                       EventBus eventBus) {
        // Any type other than 0 or 1 yields null, so callers must check the result.
        switch (type) {
            case 0:
                return new EnglishKeyboardInputManager(listener, text, eventBus);
            case 1:
                return new ChineseKeyboardInputManager(listener, text, eventBus);
            default:
                return null;
        }
    }

    protected void changeTextNotify() {
        if (listener != null)
            listener.onTextChange(inputText.toString());
    }

    /**
     * Отменяем регистрацию шины событий
     */
    public void dismiss() {
        eventBus.unregister(this);
    }

    public String getHistory() {
        return inputText.toString();
    }


    /**
     * Функция добавления символов для английской и китайской раскладки отличается.
     */
    protected void handleOtherKeys(KeyItem key) {
        inputText.append(key.key);
    }

    /**
     * Функция удаления последнего символа
     */
    protected void onActionBackspace() {
        if (inputText.length() > 0) {
            inputText.deleteCharAt(inputText.length() - 1);
        }
        // Keeps the session start within the text: deleting past it moves it back, e.g. start 3
        // with text "abc" becomes 2 after one backspace.
        currentInputStart = Math.min(currentInputStart, inputText.length());
    }

    protected void onActionClear() {
        inputText.delete(0, inputText.length());
        currentInputStart = 0;
    }

    protected void onActionEnter() {
        if (listener != null) {
            listener.onInputEnd();
        }
    }

    /**
     * With no listener the list is dropped and candidates keeps its old value.
     */
    protected void onCandidatesReceive(List<String> candidates) {
        if (listener != null) {
            this.candidates = candidates;
            listener.onCandidatesUpdate(candidates);
        }
    }

    /**
     * The event bus delivers CandidatesListEvent posts here by its onEvent naming convention;
     * being final, every subclass shares this path.
     */
    public final void onEvent(CandidatesListEvent event) {
        onCandidatesReceive(event.candidates);
    }

    /**
     * Нажание на клавишу
     *
     * @param item нажатая клавиша
     */
    @Override
    public void onKeyClicked(KeyItem item) {
        FdLog.d(TAG, "onKeyClicked: " + item.key);
        if (item.key.equals("backspace")) {
            onActionBackspace();
        } else if (item.key.equals("enter")) {
            // Enter returns before the text notification and the candidate request, since it ends
            // input rather than changing text.
            onActionEnter();
            return;
        } else if (item.key.equals("clear")) {
            onActionClear();
        } else {
            handleOtherKeys(item);
        }
        changeTextNotify();
        if (listener != null) {
            requestCandidates();
        }
    }

    public void setHistory(CharSequence history) {
        if (null == inputText) {
            inputText = new StringBuilder();

        } else {
            inputText.delete(0, inputText.length());
        }
        inputText.append(history);
        // Candidate requests read only from currentInputStart onward, so the supplied history
        // never feeds candidate lookup.
        currentInputStart = history.length();
    }

    /**
     * Вызывается при смене языка; по умолчанию ничего не делает
     */
    public void notifyLanguageChanged() {

    }

    //Нажание на кандидат-слово
    @Override
    public void onCandidateChoose(int chosenIndex) {

    }

    protected abstract void requestCandidates();

    public interface KeyboardInputManagerListener {
        void onInputEnd();

        void onTextChange(String text);

        void onCandidatesUpdate(List<String> candidates);

    }
}
