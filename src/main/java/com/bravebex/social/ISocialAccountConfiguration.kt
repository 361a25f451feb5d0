/*
 * Pairs a social account's UI configuration with a matching security context id.
 */
package com.bravebex.social

interface ISocialAccountConfiguration {
    val accountUIConfig: SocialAccountUIConfiguration
    val matchingSecurityContextId: String
}
