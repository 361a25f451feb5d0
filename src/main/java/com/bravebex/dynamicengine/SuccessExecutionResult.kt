/*
 * A successful run: the JSON object the script returned, plus the warnings from Global.execute.
 */
package com.bravebex.dynamicengine

import org.json.JSONObject

class SuccessExecutionResult(
        val resultContext: JSONObject,
        val warnings: List<String>
) : ScriptExecutionResult()
