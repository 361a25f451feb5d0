// Stand-in for GeckoView's GeckoResult: holds a value once completed.
package org.mozilla.geckoview;

public class GeckoResult<T> {
    private T value;
    private boolean complete;

    public static <U> GeckoResult<U> fromValue(U value) {
        GeckoResult<U> result = new GeckoResult<>();
        result.complete(value);
        return result;
    }

    /**
     * Completing twice just overwrites the value here, where GeckoView's GeckoResult throws
     * IllegalStateException.
     */
    public synchronized void complete(T value) {
        this.value = value;
        complete = true;
    }
}
