// Stand-in for the content-shell browser engine (renamed package): native namespace of a class.
package org.telrorio.base.annotations;

/**
 * value has no default, so each use must name a namespace.
 */
public @interface JNINamespace {
    String value();
}
