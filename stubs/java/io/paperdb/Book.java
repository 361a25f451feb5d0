// Stand-in for paperdb (io.paperdb.Book): one book's keys and values.
package io.paperdb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Book {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public synchronized <T> Book write(String key, T value) {
        if (value == null) {
            throw new IllegalArgumentException("Paper doesn't support writing null root values");
        }
        // Kept in memory by reference here, while real Paper serializes to a file, so a later read
        // there gives a copy, not this object.
        values.put(key, value);
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T read(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void delete(String key) {
        values.remove(key);
    }

    public synchronized void destroy() {
        values.clear();
    }

    public synchronized List<String> getAllKeys() {
        return new ArrayList<>(values.keySet());
    }
}
