/*
 * Script source plus the function the wrapper calls, named execute by default.
 */
package com.bravebex.dynamicengine

data class ScriptCommand(val content: String, val functionName: String = "execute")
