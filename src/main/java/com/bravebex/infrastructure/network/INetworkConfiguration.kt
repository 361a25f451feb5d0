package com.bravebex.infrastructure.network

/**
 * Supplies the service root URL and a share URL.
 */
interface INetworkConfiguration {
    /**
     * The root URL of the remote service
     */
    val rootUrl: String

    val shareUrl: String
}
