// Stand-in for Lightsaber (io.michaelrocks.lightsaber.Module): marks a class whose @Provides methods are bindings.
package io.michaelrocks.lightsaber;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Module {
}
