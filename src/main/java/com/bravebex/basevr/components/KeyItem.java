/*
 * Pairs a keyboard key string, either a symbol or one of the ACTION_ names, with the sprite used
 * to draw it.
 */
package com.bravebex.basevr.components;

/**
 * Keyboard Item. Describes keyboard action or symbol
 */
public class KeyItem {
    public static final String ACTION_ENTER = "enter";

    public static final String ACTION_SWITCH_LETTERS = "switchLetters";

    public static final String ACTION_BACKSPACE = "backspace";

    public static final String ACTION_SWITCH_CAPLETTERS = "switchCapLetters";

    public static final String ACTION_SWITCH_SYMBOLS = "switchSymbols";

    public static final String ACTION_SWITCH_LANGUAGE = "switchLanguage";

    public static final String ACTION_CLEAR = "clear";

    public final String key;

    /**
     * Unlike key, the sprite is public and not final, so it can be swapped after construction.
     */
    public Sprite sprite;

    public KeyItem(final String key, final Sprite sprite) {
        this.key = key;
        this.sprite = sprite;
    }
}
