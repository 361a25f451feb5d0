/*
 * A named sign-in provider that logs out and turns JSON into a security context.
 */
package com.bravebex.networking.security

import com.bravebex.infrastructure.security.ISecurityContext
import org.json.JSONObject

interface IAuthenticationProvider {
    fun logout()
    val name: String
    fun parseContent(content: JSONObject): ISecurityContext
}
