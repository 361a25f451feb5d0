/*
 * Evaluates a script in a fresh Rhino scope on the current thread, then calls one named top-level
 * function and returns its result as a string. Each global object is defined on the scope under
 * its name. Objects implementing IContextedJsObjectReference get a NativeObjectConstructor bound
 * to this context and scope before the script runs, and they release it in the finally block.
 * NativeObjectConstructor converts between script objects and JSONObject by way of JSON text.
 */
package com.bravebex.dynamicengine

import org.json.JSONException
import org.json.JSONObject
import org.mozilla.javascript.Callable
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

class JavascriptEvaluator : IJavascriptEvaluator {

    @Throws(DynamicExecutorException::class)
    override fun executeJavascript(script: String, functionName: String, params: Array<Any>, globalObjects: List<JavascriptEvaluatorJsObjectReference>?): String {
        val cx = Context.enter()
        // Level -1 makes Rhino interpret the script rather than compile it to bytecode.
        cx.setOptimizationLevel(-1)
        try {
            val scope = cx.initStandardObjects()
            val ctor = NativeObjectConstructor(cx, scope)
            if (globalObjects!=null) {
                for (objectReference in globalObjects) {
                    val obj = objectReference.obj
                    if (obj is IJavascriptEvaluator.IContextedJsObjectReference) {
                        obj.captureConstructor(ctor)
                    }
                    scope.defineProperty(objectReference.name, obj, 13)
                }
            }
            cx.evaluateString(scope, script, "JavaScript", 1, null)
            // An absent name yields Rhino's NOT_FOUND marker, which is not a Function, so the else
            // branch reports it.
            val obj = scope[functionName, scope]
            if (obj is Function) {
                val result = obj.call(cx, scope, scope, params)
                return Context.toString(result)
            } else {
                throw DynamicExecutorException("Cannot find $functionName function in script")
            }
        } finally {
            if (globalObjects!=null) {
                for (objectReference in globalObjects) {
                    val obj = objectReference.obj
                    if (obj is IJavascriptEvaluator.IContextedJsObjectReference) {
                        obj.releaseConstructor()
                    }
                }
            }
            // Pairs with Context.enter above, so the thread leaves its context even when the
            // script throws.
            Context.exit()
        }
    }

    class NativeObjectConstructor(val context: Context, val scope: Scriptable) {
        fun fromJson(obj: JSONObject): ScriptableObject {
            return NativeJSON.parse(context, scope, obj.toString(), EmptyCallable()) as ScriptableObject
        }

        @Throws(JSONException::class)
        fun toJson(obj: ScriptableObject): JSONObject? {
            val data = NativeJSON.stringify(context, scope, obj, EmptyCallable(), 2) as String
            return JSONObject(data)
        }
    }

    class EmptyCallable : Callable{
        override fun call(context: Context, scope: Scriptable, holdable: Scriptable, objects: Array<out Any>): Any {
            // Serves as the JSON reviver and replacer, which are called with the key and then the
            // value. Returning the value leaves every entry unchanged.
            return objects[1]
        }
    }

}
