/*
 * Implements the app's common repository by delegating to three sources. Local flags and counters
 * go to shared storage. Authorization state and the user profile come from the auth provider.
 * Reports and avatar uploads go to the remote provider. Only the two counter methods add logic of
 * their own: each reads a stored value, then writes it back and returns it.
 */
package com.bravebex.data.repository

import android.content.Context
import android.net.Uri
import com.bravebex.authorization.common.data.ProfileResponseData
import com.bravebex.authorization.common.provider.IBravebexAuthProvider
import com.bravebex.data.local.ISharedData
import com.bravebex.data.remote.IBravebexProvider
import com.bravebex.util.CommonUtil
import toothpick.InjectConstructor

@InjectConstructor
class CommonRepository(
    private val context: Context,
    private val shared: ISharedData,
    private val bravebexAuthProvider: IBravebexAuthProvider,
    private val bravebexProvider: IBravebexProvider
) : ICommonRepository {
    override fun isUserAuthorized(): Boolean = bravebexAuthProvider.isUserAuthorized()

    override fun isWelcomeComplete(): Boolean = shared.isWelcomeComplete()

    override fun saveWelcomeComplete(value: Boolean) = shared.saveWelcomeComplete(value)

    override fun isPermissionComplete(): Boolean = shared.isPermissionComplete()

    override fun savePermissionComplete(value: Boolean) = shared.savePermissionComplete(value)

    override fun getHeadsetType(): Int = shared.getHeadsetType()

    override fun saveHeadsetType(headsetType: Int) = shared.saveHeadsetType(headsetType)

    /**
     * Rating state is one stored boolean, and "show later" simply writes false.
     */
    override fun setRateAppAsDone() = shared.saveRateDone(true)

    override fun setRateAppShowLater() = shared.saveRateDone(false)

    override fun isRateDone(): Boolean = shared.isRateDone()

    /**
     * Read, add one, store, return: with 4 stored, this saves and returns 5.
     */
    override fun increaseExecution(): Int =
        (shared.getExecutionNumber() + 1)
            .let {
                shared.saveExecutionNumber(it)
                it
            }

    override suspend fun sendReport(message: String) =
        bravebexProvider.sendReport(message)

    /**
     * The Uri's content is turned into a multipart part here, so callers pass only the Uri.
     */
    override suspend fun uploadUserAvatar(avatarUri: Uri) {
        val part = CommonUtil.createMultipartBody(context, avatarUri)
        bravebexProvider.uploadUserAvatar(part)
    }

    override suspend fun getCurrentUserProfile(): ProfileResponseData =
        bravebexAuthProvider.getCurrentUserProfile()

    override fun isRateReEvaluateDone(): Boolean =
        shared.isRateReEvaluateDone()

    override fun setRateAppReEvaluateAsDone() =
        shared.saveRateReEvaluateDone(true)

    /**
     * Same read-increment-store pattern as increaseExecution, applied to the re-evaluate counter.
     */
    override fun increaseRateReEvaluate(): Int =
        (shared.getRateReEvaluate() + 1)
            .let {
                shared.saveRateReEvaluate(it)
                it
            }

    /**
     * "Show later" resets the re-evaluate counter to 0 and leaves the done flag unchanged.
     */
    override fun setRateReEvaluateAppShowLater() =
        shared.saveRateReEvaluate(0)
}
