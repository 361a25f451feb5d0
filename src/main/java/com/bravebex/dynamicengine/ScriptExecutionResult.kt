package com.bravebex.dynamicengine

/**
 * Outcome of one script run: SuccessExecutionResult or ErrorExecutionResult.
 */
abstract class ScriptExecutionResult
