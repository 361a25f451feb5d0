/*
 * Runs caller-supplied JavaScript on a JSON copy of the given parameters and returns the script's
 * result as a JSON object, or an error result. The script is wrapped, handed to the injected
 * evaluator, and given a fresh CommandsProxy under the name Global. Through Global.execute, the
 * script's objects reach the first matching command handler. Each failure is recorded as a warning
 * instead of aborting the run.
 */
package com.bravebex.dynamicengine

import org.json.JSONException
import org.json.JSONObject
import org.mozilla.javascript.ScriptableObject

class DynamicScriptEngine2(private val commandHandlers: List<IDynamicScriptCommandHandler>, private val jsEval: IJavascriptEvaluator) {
    fun executeDynamicScript(script: ScriptCommand, parameters: Map<String, Any?>): ScriptExecutionResult {
        return try {
            val jsonParams = JSONObject(parameters)
            val scriptParams = arrayOf<Any>(jsonParams.toString())

            // Example: with parameters {"a":1}, the wrapper gets the string {"a":1}, parses it
            // into param1, calls the function named by script.functionName and stringifies its
            // return value. A non-object return makes JSONObject below throw, which ends as an
            // ErrorExecutionResult.
            val wrapperScript = ("function wrapper(p1) { \n" +
                    " var param1 = JSON.parse(p1||'{}'); \n" +
                    "#fun# \n" +
                    "var newCtx = #functionName#(param1); \n" +
                    "return JSON.stringify(newCtx);}")
                    .replace("#fun#", script.content, false)
                    .replace("#functionName#", script.functionName, false)

            // A new proxy per call keeps each run's warnings separate.
            val commandsProxy = CommandsProxy(commandHandlers)
            val jsObjectReferenceList: List<JavascriptEvaluatorJsObjectReference> = listOf(JavascriptEvaluatorJsObjectReference("Global", commandsProxy))

            val jsonResult = jsEval.executeJavascript(wrapperScript, "wrapper", scriptParams, jsObjectReferenceList)

            val resultObj = JSONObject(jsonResult)
            SuccessExecutionResult(resultObj, commandsProxy.warnings)
        } catch (e: DynamicExecutorException) {
            ErrorExecutionResult(script.content, "Engine error: ${e.message}")
        } catch (e: Exception) {
            ErrorExecutionResult(script.content, e.message)
        }
    }

    class CommandsProxy(commandHandlers: List<IDynamicScriptCommandHandler>) : IJavascriptEvaluator.IContextedJsObjectReference {
        private val handlers: List<IDynamicScriptCommandHandler> = commandHandlers
        val warnings: ArrayList<String> = ArrayList()
        /**
         * Set by the evaluator only while a script runs. While it is null, execute cannot convert
         * objects and records a warning.
         */
        var ctor: JavascriptEvaluator.NativeObjectConstructor? = null
        override fun captureConstructor(ctr: JavascriptEvaluator.NativeObjectConstructor) {
            this.ctor = ctr
        }

        override fun releaseConstructor() {
            this.ctor = null
        }

        @Throws(JSONException::class)
        fun execute(obj: ScriptableObject?): ScriptableObject? {
            if (obj == null) {
                warnings.add("Global.execute called with null as argument")
                return null
            }
            val json = this.toJsonObject(obj)
            if (json == null) {
                warnings.add("JS object $obj cannot be transformed to JSON object")
                return null
            }
            // Handlers are tried in list order, and only the first whose canHandle accepts the
            // JSON is used.
            val handler = handlers.firstOrNull { h -> h.canHandle(json) }
            if (handler == null) {
                warnings.add("No command found to handle $obj")
                return null
            }
            val result = handler.handle(json)
            return this.toScriptable(result)

        }

        fun toJsonObject(obj: ScriptableObject): JSONObject? {
            return try {
                ctor?.toJson(obj)
            } catch (e: JSONException) {
                warnings.add("Error on constructing json: ${e.message}")
                null
            }
        }

        fun toScriptable(json: JSONObject): ScriptableObject? {
            return ctor?.fromJson(json)
        }
    }
}
