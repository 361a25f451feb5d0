// Stand-in for Lightsaber (io.michaelrocks.lightsaber.Provides): marks a binding method of a module or component.
package io.michaelrocks.lightsaber;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface Provides {
}
