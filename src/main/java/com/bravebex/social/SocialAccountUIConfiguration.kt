/*
 * Holds the string and drawable resource ids used to present a social account.
 */
package com.bravebex.social

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class SocialAccountUIConfiguration(
        @StringRes val titleResId: Int, @DrawableRes val iconResId: Int)
