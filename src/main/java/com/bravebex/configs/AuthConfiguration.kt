/*
 * Reads the remote string keyed "phone_auth_country" once, at construction, and returns that same
 * value on every later call.
 */
package com.bravebex.configs

import com.bravebex.infrastructure.IRemoteConfigFetcher
import com.bravebex.social.IAuthConfiguration

class AuthConfiguration(
		remoteConfigFetcher: IRemoteConfigFetcher
): IAuthConfiguration {

	private val availablePhoneCountries = remoteConfigFetcher.getRemoteString("phone_auth_country")

	override fun getAvailablePhoneCountries() = availablePhoneCountries

}
