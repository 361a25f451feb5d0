/*
 * Holds constants shared by the launcher: two package names, a settings name, string keys, two
 * placeholder tokens, one integer count and three float scene distances.
 */
package `in`.bravebex.launcher

/**
 * Members live in the companion object, so they are read as Constants.NAME without any instance or
 * implementing class.
 */
interface Constants {
    companion object {
        const val shellPackageName = "in.bravebex.shell"

        const val mobilePackageName = "com.bravebex.mobile"

        const val perfName = "braveBexLauncherSettings"

        /**
         * Lookups by these keys match on the string text. Editing a value changes what the key
         * matches, while renaming the constant does not.
         */
        const val SHARE_CONSTANTS = "shareConstants"
        const val dontAskAgainKey = "dontaskagain"
        const val EXECUTE_COUNT = "executecount"
        const val MOBILE_POPUP_COUNT = "mobilePopupCount"
        const val MOBILE_POPUP_NEVER = "mobilePopupNever"
        const val IS_DARK_THEME = "isDarkTheme"
        const val HEADSET_TYPE = "headsetViewerType"

        const val SEASHELL_PLACEHOLDER = ":seashell:"
        const val VIEW_ICON_PLACEHOLDER = ":view_icon:"

        const val LINK_SHARED = "LINK_SHARED"
        const val IS_RATE_DIALOG_PROCESSED = "isRateDialogProcessed"
        const val OPEN_VOYAGER_CONGRATS = "OPEN_VOYAGER_CONGRATS"
        const val PREF_ADULT_FILTER = "ADULT_FILTER"
        const val PREF_DEFAULT_SCENE_Z = "DEFAULT_SCENE_Z"
        const val PERMISSIONS_SHOWN = "PERMISSIONS_SHOWN"
        const val MULTISCREEN_ONBOARDIND_SHOWN = "MULTISCREEN_ONBOARDIND_SHOWN"
        const val VOYAGER_ENJOYING_COUNT = "VOYAGER_ENJOYING_COUNT"
        const val VOYAGER_REFERRAL_COUNT = 2

        /**
         * The distances order as INACTIVE_DISTANCE 8 below MIN_SCENE_DISTANCE 16 below
         * MAX_SCENE_DISTANCE 24.
         */
        const val MIN_SCENE_DISTANCE = 16f
        const val MAX_SCENE_DISTANCE = 24f
        const val INACTIVE_DISTANCE = 8f
    }
}
