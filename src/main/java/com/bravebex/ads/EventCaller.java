/*
 * Invokes a named one-argument method on a wrapped object by reflection, logging any failure
 * instead of throwing.
 */
package com.bravebex.ads;

import com.bravebex.basevr.utils.FdLog;

import java.lang.reflect.Method;

public class EventCaller
{
    private Object objectToCall;
    private String TAG = EventCaller.class.getName();

    public EventCaller(Object objectToCall) {
        this.objectToCall = objectToCall;
    }

    public void Call(String methodName, Class<?> parameterType, Object parameter){

        try
        {
            // Only methods declared on the object's own runtime class match; inherited ones raise
            // an exception that gets logged.
            Method method = objectToCall.getClass().getDeclaredMethod(methodName, parameterType);
            method.setAccessible(true);
            method.invoke(objectToCall, parameter);
        }catch(Exception e)
        {
            FdLog.e(TAG, "EXCEPTION: " + e.getMessage());
        }
    }
}
