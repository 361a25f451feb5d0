// Stand-in for Lightsaber (io.michaelrocks.lightsaber.internal.AbstractInjectingProvider): a provider that builds with an injector.
package io.michaelrocks.lightsaber.internal;

import io.michaelrocks.lightsaber.Injector;
import javax.inject.Provider;

public abstract class AbstractInjectingProvider implements Provider<Object> {
    private final Injector injector;

    public AbstractInjectingProvider(Injector injector) {
        this.injector = injector;
    }

    public abstract Object getWithInjector(Injector injector);

    @Override
    public Object get() {
        return getWithInjector(injector);
    }
}
