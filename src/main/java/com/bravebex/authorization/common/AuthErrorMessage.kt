/*
 * Maps the auth error code strings below to string resource ids.
 */
package com.bravebex.authorization.common

internal object AuthErrorMessage {

    /**
     * Each value is a slash-separated code whose prefix groups it as auth, register or providers.
     */
    const val AUTH_NO_USER_EXIST = "auth/no-user"
    const val AUTH_BAD_ARGUMENT = "auth/argument-error"
    const val REGISTER_TOKEN_EXIST = "register/token-exists"
    const val REGISTER_USERNAME_EXIST = "register/nickname-exists"
    const val REGISTER_PHONE_ALREADY_USED = "register/phone-used-by-another-user"
    const val PROVIDER_PHONE_ALREADY_USED = "providers/phone-used-by-another-user"
    const val PROVIDER_ALREADY_PRESENT = "providers/already-present"
    const val PROVIDER_ACCOUNT_ALREADY_USED = "providers/account-used-by-another-user"
    const val PROVIDER_ACCOUNT_ALREADY_LINKED = "providers/another-account-already-linked"

    /**
     * Matches the whole string exactly. Any other string falls back to auth_argument_error, the
     * same id as AUTH_BAD_ARGUMENT. That includes PROVIDER_ALREADY_PRESENT, which has no branch of
     * its own.
     */
    fun getStringId(message: String) = when (message) {
        AUTH_NO_USER_EXIST -> R.string.auth_no_user_exist
        AUTH_BAD_ARGUMENT -> R.string.auth_argument_error
        REGISTER_TOKEN_EXIST -> R.string.auth_token_exist_error
        REGISTER_USERNAME_EXIST -> R.string.auth_name_already_exist_error
        REGISTER_PHONE_ALREADY_USED -> R.string.error_phone_used_by_another
        PROVIDER_PHONE_ALREADY_USED -> R.string.provider_phone_already_used
        PROVIDER_ACCOUNT_ALREADY_USED -> R.string.provider_account_already_used
        PROVIDER_ACCOUNT_ALREADY_LINKED -> R.string.provider_account_already_linked
        else -> R.string.auth_argument_error
    }
}
