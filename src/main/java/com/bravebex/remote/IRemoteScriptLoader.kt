package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptCommand

interface IRemoteScriptLoader {
    /**
     * Builds a command from the script stored under this source id.
     */
    fun getScriptForSource(id: String): ScriptCommand
}
