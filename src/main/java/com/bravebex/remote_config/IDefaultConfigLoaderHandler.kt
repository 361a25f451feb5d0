/*
 * Declares one callback for default-config loading, marked for use from Unity.
 */
package com.bravebex.remote_config

import com.bravebex.android_core.UsedInUnity

@UsedInUnity
interface IDefaultConfigLoaderHandler {
    fun NeedLoadDefaultConfig()
}
