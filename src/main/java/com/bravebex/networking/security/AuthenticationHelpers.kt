/*
 * Answers permission questions over a user's list of security contexts. isAnonymous is true when
 * no context is a FullFeaturedUserSecurityContext, including for an empty list. Each can check is
 * true when any context grants the matching FullFeaturedUserSecurityContext credential, so an
 * empty list permits nothing.
 */
package com.bravebex.networking.security

import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.services.FullFeaturedUserSecurityContext

object AuthenticationHelpers {

    private fun anyHasCredential(scs: List<ISecurityContext>, action: String)
            = scs.any { it.hasCredential(action) }

    fun isAnonymous(scs: List<ISecurityContext>)
            = scs.all { it !is FullFeaturedUserSecurityContext }

    fun canVote(scs: List<ISecurityContext>)
            = anyHasCredential(scs, FullFeaturedUserSecurityContext.CAN_ADD_VOTE)

    fun canComment(scs: List<ISecurityContext>)
            = anyHasCredential(scs, FullFeaturedUserSecurityContext.CAN_ADD_COMMENTS)

    fun canFollow(scs: List<ISecurityContext>)
            = anyHasCredential(scs, FullFeaturedUserSecurityContext.CAN_FOLLOW_USER)

    fun canReport(scs: List<ISecurityContext>)
            = anyHasCredential(scs, FullFeaturedUserSecurityContext.CAN_REPORT_RESOURCE)
}
