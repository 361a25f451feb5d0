/*
 * One requestable permission with its display texts and a mutable checked flag, true by default.
 */
package com.bravebex.onboarding.models

data class PermissionItem(
        val permission: String,
        val title: String,
        val causeExplanation: String,
        var checked: Boolean = true
)
