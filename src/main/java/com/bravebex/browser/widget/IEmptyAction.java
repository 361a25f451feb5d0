/*
 * Parameterless callback, used to report that a page input took focus.
 */
package com.bravebex.browser.widget;

public interface IEmptyAction {
    void callback();
}
