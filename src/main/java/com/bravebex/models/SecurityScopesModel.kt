/*
 * Four immutable flags for reporting, following, commenting and voting.
 */
package com.bravebex.models

data class SecurityScopesModel(
        val canReport: Boolean,
        val canFollow: Boolean,
        val canComment: Boolean,
        val canVote: Boolean
)
