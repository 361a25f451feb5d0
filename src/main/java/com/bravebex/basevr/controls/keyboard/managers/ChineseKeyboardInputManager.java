/*
 * Adds pinyin composition to the shared input logic: letters collect after pinyinInputStart as
 * uncommitted pinyin. Choosing a candidate replaces that pinyin with the candidate text and moves
 * pinyinInputStart past it, so everything before the boundary is committed text. A non-letter key
 * or enter first commits the first candidate. Each candidate request sends up to five committed
 * characters as context and up to fifteen pinyin letters.
 */
package com.bravebex.basevr.controls.keyboard.managers;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.events.CandidatesRequestEvent;
import com.bravebex.basevr.utils.FdLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChineseKeyboardInputManager extends AbstractKeyboardInputManager {
    private static final String TAG = ChineseKeyboardInputManager.class.getSimpleName();
    //максимальная длина истории, передаваемой при запросе кандидатов
    protected int MAX_HISTORY_LENGTH = 5;
    /**
     * Boundary between committed text and pending pinyin; it has no initializer, so the value
     * setHistory assigns during the base constructor is kept.
     */
    protected int pinyinInputStart;
    //максимальный размер китальского pinjin-слова
    protected int MAX_PINYIN_LENGTH = 15;

    public ChineseKeyboardInputManager(KeyboardInputManagerListener listener, CharSequence text, EventBus eventBus) {
        super(listener, text, eventBus);
    }

    private void commitFirstCandidate() {
        // Does nothing when no pinyin is pending or the last received list is empty.
        if (pinyinInputStart != inputText.length() && !candidates.isEmpty()) {
            onCandidateChoose(0);
        }
    }

    /**
     * Не-буквенный символ сначала подтверждает первого кандидата и завершает ввод pinyin
     * @param key нажатая клавиша
     */
    @Override
    protected void handleOtherKeys(KeyItem key) {
        char ch = key.key.charAt(0);
        if (!Character.isLetter(ch)) {
            commitFirstCandidate();
            // This moves the start past the punctuation appended next; any pinyin left without
            // a candidate and the punctuation count as committed.
            pinyinInputStart = inputText.length() + 1;
        }
        FdLog.d(TAG, "add character " + ch);
        inputText.append(ch);

        // A comma gets a trailing space, and the boundary moves one more so the space is committed
        // too.
        if (ch == ',') {
            inputText.append(' ');
            pinyinInputStart++;
        }
    }

    @Override
    public void notifyLanguageChanged() {
        if (inputText.length() > 0) {
            // Drops only the pending pinyin and keeps committed text; no text-change notification
            // is sent here.
            inputText.delete(pinyinInputStart, inputText.length());
        }
        super.notifyLanguageChanged();
    }

    @Override
    protected void onActionBackspace() {
        super.onActionBackspace();
        // Deleting into committed text pulls the boundary back: "你好ni" with boundary 2 becomes
        // "你好" after two backspaces, and a third leaves "你" with boundary 1.
        pinyinInputStart = Math.min(pinyinInputStart, inputText.length());
    }

    @Override
    protected void onActionClear() {
        super.onActionClear();
        pinyinInputStart = 0;
    }

    @Override
    protected void onActionEnter() {
        // Pending pinyin is turned into the first candidate before input ends.
        commitFirstCandidate();
        super.onActionEnter();
    }

    @Override
    public void onCandidateChoose(int chosenIndex) {
        super.onCandidateChoose(chosenIndex);
        if (candidates == null) {
            FdLog.e(TAG, new NullPointerException("click on candidate when list is empty"));
            onCandidatesReceive(new ArrayList<String>());
            return;
        }
        if (candidates.size() > chosenIndex) {
            String text = candidates.get(chosenIndex);
            // E.g. "你ni" with boundary 1 and candidate "呢" gives "你呢" with boundary 2; the request
            // that follows then has empty pinyin.
            inputText.delete(pinyinInputStart, inputText.length());
            inputText.append(text);
            pinyinInputStart += text.length();
            changeTextNotify();
            requestCandidates();
        } else {
            FdLog.e(TAG, new IndexOutOfBoundsException("click on non-existen candidate"));
        }
    }

    /**
     * Запрос кандидатов
     */
    @Override
    protected void requestCandidates() {
        String history;
        // Context is the committed text since currentInputStart, trimmed to its last five
        // characters: boundary 8 and start 0 give substring(3, 8), while boundary 4 gives
        // substring(0, 4).
        if (pinyinInputStart - currentInputStart > MAX_HISTORY_LENGTH) {
            history = inputText.substring(pinyinInputStart - MAX_HISTORY_LENGTH,
                    pinyinInputStart);
        } else {
            history = inputText.substring(currentInputStart, pinyinInputStart);
        }
        String pinyin;
        // Pinyin longer than fifteen letters is cut to its first fifteen.
        if (inputText.length() - pinyinInputStart > MAX_PINYIN_LENGTH) {
            pinyin = inputText.substring(pinyinInputStart, pinyinInputStart
                    + MAX_PINYIN_LENGTH);
        } else {
            pinyin = inputText.substring(pinyinInputStart);
        }
        eventBus.post(new CandidatesRequestEvent(history, pinyin, 1));
    }

    @Override
    public void setHistory(CharSequence history) {
        super.setHistory(history);
        pinyinInputStart = history.length();
    }
}
