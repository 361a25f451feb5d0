/*
 * Defines integer result codes for social linking: success, error and cancel.
 */
package com.bravebex.social

object SocialLinkingConstants {
    const val LINK_SUCCESS = 0
    const val LINK_ERROR = 1
    const val LINK_CANCEL = -1
}
