/*
 * A failed run, holding the script source and the exception message, which may be null.
 */
package com.bravebex.dynamicengine

class ErrorExecutionResult(
        val failedCommand: String,
        val errorMessage: String?
) : ScriptExecutionResult()
