/*
 * Reports the current input language id that the language menu highlights.
 */
package com.bravebex.basevr.fragments.keyboard;

public interface LanguageProvider {
    int getCurrentLanguage();
}
