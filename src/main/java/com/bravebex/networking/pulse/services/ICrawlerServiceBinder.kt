/*
 * Lets CrawlerInteractor bind and unbind its service connection through an injected
 * implementation.
 */
package com.bravebex.networking.pulse.services

import android.content.ServiceConnection

interface ICrawlerServiceBinder {
    fun bindService(connection: ServiceConnection, flag: Int)
    fun unbindService(connection: ServiceConnection)
}
