/*
 * Adapts a multi-command ScriptContent to DynamicScriptEngine2, which runs one command at a time.
 */
package com.bravebex.dynamicengine

import org.json.JSONObject

/**
 * The older engine: runs the commands of a ScriptContent one after another. The first command
 * gets the parameters; each following one gets the object the previous one returned. The last
 * result is returned, or the first error.
 */
class DynamicScriptEngine(commandHandlers: List<IDynamicScriptCommandHandler>, jsEval: IJavascriptEvaluator) {
    private val engine = DynamicScriptEngine2(commandHandlers, jsEval)

    fun executeDynamicScript(script: ScriptContent, parameters: Map<String, Any?>): ScriptExecutionResult {
        var params: Map<String, Any?> = parameters
        // An empty command list never enters the loop and returns this error.
        var result: ScriptExecutionResult = ErrorExecutionResult("", "Script has no commands")
        for (command in script.commands) {
            result = engine.executeDynamicScript(command, params)
            // Any non-success result stops the chain and is returned as it is.
            if (result !is SuccessExecutionResult) return result
            val context: JSONObject = result.resultContext
            // The previous result's context becomes the next parameter map, holding its top-level
            // keys with their JSON values. For example, {"a":1} maps a to 1, while nested objects
            // stay JSONObject.
            params = context.keys().asSequence().associateWith { context.get(it) }
        }
        return result
    }
}
