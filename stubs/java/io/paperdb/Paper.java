// Stand-in for paperdb (io.paperdb.Paper): named books of a key-value store, held in this process.
package io.paperdb;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class Paper {
    /**
     * Books live only in this map and are gone when the process ends, while real Paper stores them
     * as files.
     */
    private static final Map<String, Book> BOOKS = new HashMap<>();
    private static String defaultDir = "";

    public static void init(Context context) {
        defaultDir = context.getFilesDir().getAbsolutePath();
    }

    public static Book book(String name) {
        return bookOn(defaultDir, name);
    }

    public static synchronized Book bookOn(String dir, String name) {
        String key = dir + "/" + name;
        Book book = BOOKS.get(key);
        if (book == null) {
            book = new Book();
            BOOKS.put(key, book);
        }
        return book;
    }
}
