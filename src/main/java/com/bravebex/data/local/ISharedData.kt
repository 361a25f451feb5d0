/*
 * Declares persisted flags and counters for welcome and permission completion, headset type and
 * rate prompts, each read and written through its own paired save and get methods.
 */
package com.bravebex.data.local

interface ISharedData {
    fun saveWelcomeComplete(value: Boolean)
    fun isWelcomeComplete(): Boolean
    fun savePermissionComplete(value: Boolean)
    fun isPermissionComplete(): Boolean
    fun saveHeadsetType(headsetType: Int)
    fun getHeadsetType(): Int

    // rate us
    fun isRateDone(): Boolean
    fun saveRateDone(value: Boolean)
    fun getExecutionNumber(): Int
    fun saveExecutionNumber(value: Int)

    fun isRateReEvaluateDone(): Boolean
    fun saveRateReEvaluateDone(value: Boolean)
    fun getRateReEvaluate(): Int
    fun saveRateReEvaluate(value: Int)
}
