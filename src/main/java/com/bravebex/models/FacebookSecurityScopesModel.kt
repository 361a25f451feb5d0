/*
 * Holds a publish flag, and the scopes getter builds a new single-permission list on each access
 * without reading canPublish.
 */
package com.bravebex.models

import com.bravebex.networking.services.FacebookSecurityContext

data class FacebookSecurityScopesModel(val canPublish: Boolean){
    val facebookPublishScopes: ArrayList<String>
        get() = arrayListOf(FacebookSecurityContext.PUBLISH_PERMISSION)
}
