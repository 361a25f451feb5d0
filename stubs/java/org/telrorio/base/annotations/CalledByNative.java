// Stand-in for the content-shell browser engine (renamed package): marks methods the native side calls.
package org.telrorio.base.annotations;

/**
 * Has Java's default CLASS retention, so reflection cannot see it.
 */
public @interface CalledByNative {
    String value() default "";
}
