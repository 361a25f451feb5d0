// Stand-in for Lightsaber (io.michaelrocks.lightsaber.Lightsaber): builds a reflective injector from a component.
// Bindings: the component's @Provides methods give modules (or bindings), each module's @Provides methods give
// bindings by return type (and qualifier), their parameters come from the graph; any other class is built
// through its @Inject constructor; @Singleton methods/classes are built once per injector; then @Inject
// fields and methods are injected.
package io.michaelrocks.lightsaber;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Qualifier;
import javax.inject.Singleton;

public class Lightsaber {
    private static final Lightsaber INSTANCE = new Lightsaber();

    public static Lightsaber get() {
        return INSTANCE;
    }

    /**
     * The injector is built by reflecting over the component at run time, unlike real Lightsaber,
     * which wires injectors through code generated at build time. A missing binding therefore
     * shows up here only when the key is first resolved, as IllegalStateException.
     */
    public Injector createInjector(Object component) {
        return new ReflectiveInjector(component);
    }

    public static <T> T getInstance(Injector injector, Class<? extends T> type) {
        return injector.getInstance(type);
    }

    // The qualifier is taken as Object: the callers pass java.lang.annotation.Annotation, which Kotlin
    // does not match against a Java Annotation parameter (kotlin.Annotation).
    public static <T> T getInstance(Injector injector, Class<? extends T> type, Object qualifier) {
        return injector.getInstance(type, (Annotation) qualifier);
    }

    @SuppressWarnings("unchecked")
    public static <T> Provider<T> getProvider(Injector injector, Class<? extends T> type) {
        return (Provider<T>) injector.getProvider(type);
    }

    @SuppressWarnings("unchecked")
    public static <T> Provider<T> getProvider(Injector injector, Class<? extends T> type, Object qualifier) {
        return (Provider<T>) injector.getProvider(type, (Annotation) qualifier);
    }

    private static final class Key {
        final Class<?> type;
        final Annotation qualifier;

        Key(Class<?> type, Annotation qualifier) {
            this.type = type;
            this.qualifier = qualifier;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).type == type && Objects.equals(((Key) o).qualifier, qualifier);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + Objects.hashCode(qualifier);
        }

        @Override
        public String toString() {
            return qualifier == null ? type.getName() : qualifier + " " + type.getName();
        }
    }

    private static final class Binding {
        final Object owner;
        final Method method;

        Binding(Object owner, Method method) {
            this.owner = owner;
            this.method = method;
        }
    }

    private static final class ReflectiveInjector implements Injector {
        private final Map<Key, Binding> bindings = new HashMap<>();
        private final Map<Key, Object> singletons = new HashMap<>();

        ReflectiveInjector(Object component) {
            for (Method m : providesMethods(component.getClass())) {
                if (m.getReturnType().isAnnotationPresent(Module.class) && m.getParameterTypes().length == 0) {
                    Object module = invoke(component, m, new Object[0]);
                    for (Method mm : providesMethods(module.getClass())) {
                        bindings.put(new Key(mm.getReturnType(), qualifierOf(mm.getAnnotations())), new Binding(module, mm));
                    }
                } else {
                    bindings.put(new Key(m.getReturnType(), qualifierOf(m.getAnnotations())), new Binding(component, m));
                }
            }
        }

        private static List<Method> providesMethods(Class<?> cls) {
            List<Method> result = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Provides.class) && !m.isSynthetic()) {
                        m.setAccessible(true);
                        result.add(m);
                    }
                }
            }
            return result;
        }

        private static Annotation qualifierOf(Annotation[] annotations) {
            for (Annotation a : annotations) {
                if (a.annotationType().isAnnotationPresent(Qualifier.class)) {
                    return a;
                }
            }
            return null;
        }

        @Override
        public <T> T getInstance(Class<T> type) {
            return getInstance(type, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T> T getInstance(Class<T> type, Annotation qualifier) {
            return (T) resolve(new Key(type, qualifier));
        }

        @Override
        public <T> Provider<T> getProvider(Class<T> type) {
            return getProvider(type, null);
        }

        @Override
        public <T> Provider<T> getProvider(final Class<T> type, final Annotation qualifier) {
            return () -> getInstance(type, qualifier);
        }

        private Object resolve(Key key) {
            if (key.type == Injector.class && key.qualifier == null) {
                return this;
            }
            if (singletons.containsKey(key)) {
                return singletons.get(key);
            }
            Binding binding = bindings.get(key);
            Object instance;
            boolean singleton;
            if (binding != null) {
                Method m = binding.method;
                instance = invoke(binding.owner, m, arguments(m.getGenericParameterTypes(), m.getParameterAnnotations()));
                singleton = m.isAnnotationPresent(Singleton.class);
            } else if (key.qualifier == null) {
                instance = construct(key.type);
                injectMembers(instance);
                singleton = key.type.isAnnotationPresent(Singleton.class);
            } else {
                throw new IllegalStateException("No binding for " + key);
            }
            if (singleton) {
                singletons.put(key, instance);
            }
            return instance;
        }

        private Object construct(Class<?> type) {
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                throw new IllegalStateException("No binding for " + type.getName());
            }
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.isAnnotationPresent(Inject.class)) {
                    c.setAccessible(true);
                    try {
                        return c.newInstance(arguments(c.getGenericParameterTypes(), c.getParameterAnnotations()));
                    } catch (InvocationTargetException e) {
                        throw rethrow(e.getCause());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw new IllegalStateException("No @Inject constructor or binding for " + type.getName());
        }

        private Object[] arguments(Type[] types, Annotation[][] annotations) {
            Object[] args = new Object[types.length];
            // Kotlin inner-class/synthetic constructors may report fewer annotation rows than parameters.
            int shift = types.length - annotations.length;
            for (int i = 0; i < types.length; i++) {
                Annotation qualifier = i >= shift ? qualifierOf(annotations[i - shift]) : null;
                Type t = types[i];
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Provider.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    Class<?> target = (Class<?>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
                    args[i] = getProvider(target, qualifier);
                } else {
                    Class<?> raw = (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
                    args[i] = resolve(new Key(raw, qualifier));
                }
            }
            return args;
        }

        private static Object invoke(Object owner, Method m, Object[] args) {
            try {
                return m.invoke(owner, args);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static RuntimeException rethrow(Throwable t) {
            if (t instanceof RuntimeException) {
                return (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            return new IllegalStateException(t);
        }

        @Override
        public synchronized void injectMembers(Object target) {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.isAnnotationPresent(Inject.class) && !Modifier.isStatic(f.getModifiers())) {
                        Object value = arguments(new Type[]{f.getGenericType()}, new Annotation[][]{f.getAnnotations()})[0];
                        set(f, target, value);
                    }
                }
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Inject.class) && !Modifier.isStatic(m.getModifiers())) {
                        m.setAccessible(true);
                        invoke(target, m, arguments(m.getGenericParameterTypes(), m.getParameterAnnotations()));
                    }
                }
            }
        }

        private static void set(Field f, Object target, Object value) {
            f.setAccessible(true);
            try {
                f.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
