/*
 * Wraps a throwable in a single public final field.
 */
package com.bravebex.infrastructure.events;

public class CrashlyticsEvent
{
    public final Throwable exception;

    public CrashlyticsEvent(final Throwable exception)
    {
        this.exception = exception;
    }
}
