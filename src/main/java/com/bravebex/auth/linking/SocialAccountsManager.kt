/*
 * Builds the social accounts offered for linking: Facebook always, and phone only when the
 * phone-country check reports phone auth as available. Each configuration pairs a title and icon
 * with the class name of its security context, which the presenter uses to hide accounts already
 * linked.
 */
package com.bravebex.auth.linking

import com.bravebex.interactors.PhoneCountryInteractor
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.FirebaseSecurityContext
import com.bravebex.social.ISocialAccountConfiguration
import com.bravebex.social.SocialAccountUIConfiguration
import javax.inject.Inject
import com.bravebex.auth.R

class SocialAccountsManager @Inject constructor(
    private val phoneCountryInteractor: PhoneCountryInteractor
) {
    fun requestAvailableSocialAccounts(callback: (List<ISocialAccountConfiguration>) -> Unit) {
        // The list is never returned; it is only handed to callback from inside the interactor's
        // answer.
        phoneCountryInteractor.requestCountryAvailabilityForPhoneAuth { isAvailable ->
            val accounts = ArrayList<ISocialAccountConfiguration>()
            accounts.add(FacebookSocialAccountConfiguration())
            if (isAvailable) {
                accounts.add(PhoneSocialAccountConfiguration())
            }
            callback(accounts)
        }
    }

    inner class FacebookSocialAccountConfiguration : ISocialAccountConfiguration {
        override val accountUIConfig = SocialAccountUIConfiguration(
            R.string.flat_link_accounts_facebook,
            R.drawable.ic_facebook
        )
        /**
         * Must equal the class name the presenter stores from the security context, or the account
         * is never filtered out.
         */
        override val matchingSecurityContextId: String = FacebookSecurityContext::class.java.name
    }

    inner class PhoneSocialAccountConfiguration : ISocialAccountConfiguration {
        override val accountUIConfig = SocialAccountUIConfiguration(
            R.string.flat_link_accounts_phone,
            R.drawable.ic_phone
        )
        override val matchingSecurityContextId: String = FirebaseSecurityContext::class.java.name
    }
}
