package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptContent

interface IRemoteVideoAccessorsAlgorithmLoader {
    /**
     * Null when no script is known for algId.
     */
    fun getScriptForSource(algId: String): ScriptContent?
    fun isLoaded(): Boolean
}
