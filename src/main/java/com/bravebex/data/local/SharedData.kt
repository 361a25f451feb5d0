/*
 * Stores onboarding flags, a headset type and app-rating counters in one private SharedPreferences
 * file. Each getter supplies a default when the key is absent. Each setter commits with apply(),
 * which writes asynchronously, so a value read back straight away comes from the in-memory copy.
 */
package com.bravebex.data.local

import android.content.Context
import android.content.SharedPreferences

import toothpick.InjectConstructor

@InjectConstructor
class SharedData(context: Context) : ISharedData {
    /**
     * The preferences file is opened lazily on first use, not when the object is injected.
     */
    private val shared: SharedPreferences by lazy {
        context.getSharedPreferences(SHARED_FILE, Context.MODE_PRIVATE)
    }

    override fun isWelcomeComplete(): Boolean =
        shared.getBoolean(WELCOME_COMPLETE, false)

    override fun saveWelcomeComplete(value: Boolean) {
        shared.edit().putBoolean(
            WELCOME_COMPLETE,
            value
        ).apply()
    }

    override fun isPermissionComplete(): Boolean =
        shared.getBoolean(PERMISSION_COMPLETE, false)

    override fun savePermissionComplete(value: Boolean) {
        shared.edit().putBoolean(
            PERMISSION_COMPLETE,
            value
        ).apply()
    }

    /**
     * Returns 0 when no headset type has been saved.
     */
    override fun getHeadsetType(): Int =
        shared.getInt(
            HEADSET_TYPE,
            0
        )

    override fun saveHeadsetType(headsetType: Int) {
        shared.edit().putInt(
            HEADSET_TYPE,
            headsetType
        ).apply()
    }

    override fun isRateDone(): Boolean =
        shared.getBoolean(RATE_APP_DONE, false)

    override fun saveRateDone(value: Boolean) {
        shared.edit().putBoolean(
            RATE_APP_DONE,
            value
        ).apply()
    }

    /**
     * The default of -1 tells "never saved" apart from a saved count of 0.
     */
    override fun getExecutionNumber(): Int =
        shared.getInt(APP_EXECUTION_NUMBER, -1)


    override fun saveExecutionNumber(value: Int) {
        shared.edit().putInt(
            APP_EXECUTION_NUMBER,
            value
        ).apply()
    }

    override fun isRateReEvaluateDone(): Boolean =
        shared.getBoolean(RATE_APP_REEVALUATE_DONE, false)

    override fun saveRateReEvaluateDone(value: Boolean) {
        shared.edit().putBoolean(
            RATE_APP_REEVALUATE_DONE,
            value
        ).apply()
    }

    override fun saveRateReEvaluate(value: Int) {
        shared.edit().putInt(
            RATE_APP_REEVALUATE_NUMBER,
            value
        ).apply()
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    override fun getRateReEvaluate(): Int =
        shared.getInt(RATE_APP_REEVALUATE_NUMBER, 0)


    companion object {
        private const val SHARED_FILE = "bravebex_shared_data"
        private const val WELCOME_COMPLETE = "WELCOME_COMPLETE"
        private const val PERMISSION_COMPLETE = "PERMISSION_COMPLETE"
        private const val HEADSET_TYPE = "HEADSET_TYPE"

        // These stored key strings differ from the constant names; renaming them would orphan
        // values already saved on devices.
        private const val RATE_APP_DONE = "rateapp_shared_data"
        private const val APP_EXECUTION_NUMBER = "app_executions_shared_data"

        private const val RATE_APP_REEVALUATE_DONE = "RATE_APP_REEVALUATE_DONE"
        private const val RATE_APP_REEVALUATE_NUMBER = "RATE_APP_REEVALUATE_NUMBER"
    }
}
