/*
 * The contract for calling a named function of a script with shared global objects attached to its
 * scope.
 */
package com.bravebex.dynamicengine

interface IJavascriptEvaluator {
    @Throws(DynamicExecutorException::class)
    fun executeJavascript(script: String, functionName: String, params: Array<Any>, globalObjects: List<JavascriptEvaluatorJsObjectReference>? = null): String


    /**
     * Objects that receive the evaluator's converter only while a script runs.
     */
    interface IContextedJsObjectReference{
        fun captureConstructor(ctr: JavascriptEvaluator.NativeObjectConstructor)
        fun releaseConstructor()
    }
}
