// Stand-in for Lightsaber (io.michaelrocks.lightsaber.Component): marks a class whose @Provides methods return modules.
package io.michaelrocks.lightsaber;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
}
