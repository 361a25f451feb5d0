/*
 * An unchecked exception whose four constructors pass any message and cause straight to
 * RuntimeException, so throwing it needs no throws clause.
 */
package com.bravebex.remote;

public class NotOpenedYoukuApiBadAnswerException extends RuntimeException {
    public NotOpenedYoukuApiBadAnswerException() {
    }

    public NotOpenedYoukuApiBadAnswerException(String message) {
        super(message);
    }

    public NotOpenedYoukuApiBadAnswerException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotOpenedYoukuApiBadAnswerException(Throwable cause) {
        super(cause);
    }
}
