// Stand-in for Lightsaber (io.michaelrocks.lightsaber.Injector): the injector interface the code calls.
package io.michaelrocks.lightsaber;

import java.lang.annotation.Annotation;
import javax.inject.Provider;

public interface Injector {
    <T> T getInstance(Class<T> type);

    <T> T getInstance(Class<T> type, Annotation qualifier);

    <T> Provider<T> getProvider(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type, Annotation qualifier);

    void injectMembers(Object target);
}
