/*
 * Grants exactly four user credentials: adding comments, adding votes, following users and
 * reporting resources. The public CAN_ constants return the same strings that hasCredential
 * compares against, so callers can pass these instead of literals.
 */
package com.bravebex.networking.services

import com.bravebex.infrastructure.security.ISecurityContext

abstract class FullFeaturedUserSecurityContext : ISecurityContext {
    companion object {
        private val addCommentsCredential: String = "add_comments"
        private val addVoteCredential: String = "add_vote"
        private val followUserCredential: String = "follow_user"
        private val reportResourceCredential: String = "report_resource"

        val CAN_ADD_VOTE: String
            get() = addVoteCredential

        val CAN_ADD_COMMENTS: String
            get() = addCommentsCredential

        val CAN_FOLLOW_USER: String
            get() = followUserCredential

        val CAN_REPORT_RESOURCE: String
            get() = reportResourceCredential
    }

    /**
     * Uses plain string equality, so null or any other string returns false.
     */
    override fun hasCredential(credential: String?): Boolean {
        return credential == addCommentsCredential
               || credential == addVoteCredential
               || credential == followUserCredential
               || credential == reportResourceCredential
    }
}
