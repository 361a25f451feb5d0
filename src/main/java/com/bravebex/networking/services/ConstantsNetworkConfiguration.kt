package com.bravebex.networking.services

import com.bravebex.infrastructure.network.INetworkConfiguration

/**
 * Every URL starts empty and is process-wide mutable state shared by all users of this object.
 */
object ConstantsNetworkConfiguration : INetworkConfiguration {

    override var rootUrl: String = ""
    var cacheUrl: String = ""
    override var shareUrl: String = ""
}
