package com.bravebex.networking.services

import com.bravebex.infrastructure.network.INetworkConfiguration

/**
 * Every URL starts empty and is process-wide mutable state shared by all users of this object.
 */
object ConstantsNetworkConfiguration : INetworkConfiguration {

    override var rootUrl: String = ""
        // A set "bravebex.api.root" system property (a local server) takes the place of the root.
        get() = System.getProperty("bravebex.api.root") ?: field
    var cacheUrl: String = ""
    override var shareUrl: String = ""
}
