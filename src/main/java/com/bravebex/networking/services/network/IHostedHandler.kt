/*
 * Handler contract: reports sticky-registration need; dispose does nothing by default.
 */
package com.bravebex.networking.services.network

interface IHostedHandler {
    fun requireRegisterSticky(): Boolean

    fun dispose() {}
}
