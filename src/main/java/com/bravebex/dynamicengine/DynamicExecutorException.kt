package com.bravebex.dynamicengine

/**
 * Raised by the evaluator when the engine itself cannot run a script (e.g. the entry function is
 * missing).
 */
class DynamicExecutorException(message: String) : Exception(message)
