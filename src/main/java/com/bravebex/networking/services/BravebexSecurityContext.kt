/*
 * Security context that denies every credential, null included, since hasCredential always returns
 * false.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.security.ISecurityContext

class BravebexSecurityContext : ISecurityContext {
    override fun hasCredential(credential: String?): Boolean {
        return false
    }
}
