package com.bravebex.dynamicengine

/**
 * A host object bound into the script's global scope under name.
 */
class JavascriptEvaluatorJsObjectReference(val name: String, val obj: Any)
