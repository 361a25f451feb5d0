/*
 * Defines app-wide operations: onboarding and permission completion flags, a stored headset type,
 * rate-app prompt tracking with counters, and coroutine calls for sending reports, uploading an
 * avatar and fetching the profile.
 */
package com.bravebex.data.repository

import android.net.Uri

import com.bravebex.authorization.common.data.ProfileResponseData

interface ICommonRepository {
    fun isUserAuthorized(): Boolean
    fun isWelcomeComplete(): Boolean
    /**
     * The default of true lets callers mark the step done without passing an argument.
     */
    fun saveWelcomeComplete(value: Boolean = true)
    fun isPermissionComplete(): Boolean
    fun savePermissionComplete(value: Boolean = true)
    fun getHeadsetType(): Int
    fun saveHeadsetType(headsetType: Int)
    fun setRateAppAsDone()
    fun setRateAppShowLater()
    fun isRateDone(): Boolean
    fun increaseExecution(): Int
    fun isRateReEvaluateDone(): Boolean
    fun setRateReEvaluateAppShowLater()
    fun increaseRateReEvaluate(): Int
    fun setRateAppReEvaluateAsDone()
    /**
     * These suspend functions must be called from a coroutine.
     */
    suspend fun sendReport(message: String)
    suspend fun uploadUserAvatar(avatarUri: Uri)
    suspend fun getCurrentUserProfile(): ProfileResponseData
}
