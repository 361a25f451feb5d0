/*
 * Handlers see the raw command JSON. DownloadCommandHandler, for example, accepts only commands
 * whose command key is download.
 */
package com.bravebex.dynamicengine

import org.json.JSONObject

/**
 * A command a script can run through Global.execute({...}). The first handler whose canHandle
 * accepts the command object runs it; its answer goes back to the script as an object.
 */
interface IDynamicScriptCommandHandler {
    fun canHandle(command: JSONObject): Boolean
    fun handle(command: JSONObject): JSONObject
}
