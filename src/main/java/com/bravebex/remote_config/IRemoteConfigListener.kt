/*
 * Callback contract for a single parameter: the implementer supplies its name and receives the
 * fetched value as a string.
 */
package com.bravebex.remote_config

import com.bravebex.android_core.UsedInUnity

@UsedInUnity
interface IRemoteConfigListener {
    fun GetParameterName(): String
    fun OnValueFetch(value: String)
}
