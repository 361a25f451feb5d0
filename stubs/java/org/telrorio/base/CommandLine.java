// Stand-in for the content-shell browser engine (renamed package): process command line; no engine here.
package org.telrorio.base;

/**
 * init ignores its arguments; no command line is kept.
 */
public class CommandLine {
    public static void init(String[] args) {}
}
