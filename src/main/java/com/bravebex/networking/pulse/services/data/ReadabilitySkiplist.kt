/*
 * Keeps a mutable set of DomainIdentity values built from base-host strings and answers whether a
 * domain or URL is on it. The primary constructor stores the given set without copying it, so add,
 * remove and clear also change the caller's set.
 */
package com.bravebex.networking.pulse.services.data

import java.net.MalformedURLException
import java.net.URL

class ReadabilitySkiplist(private val domains: HashSet<DomainIdentity>) {

    constructor(domains: Iterable<String>) : this(HashSet(domains.map { DomainIdentity.fromBaseHost(it) }))

    fun add(domains: Iterable<String>) {
        this.domains.addAll(domains.map { DomainIdentity.fromBaseHost(it) })
    }
    fun clear() {
        domains.clear()
    }
    operator fun contains(domain: DomainIdentity): Boolean {
        return domains.contains(domain)
    }
    @Throws(MalformedURLException::class)
    fun containsDomainOf(url: String): Boolean {
        return containsDomainOf(URL(url))
    }
    fun isEmpty(): Boolean {
        return domains.isEmpty()
    }
    fun remove(domains: Iterable<String>) {
        this.domains.removeAll(domains.map { DomainIdentity.fromBaseHost(it) })
    }
    /**
     * Builds the identity straight from the URL's host with -1, not through fromBaseHost, so a
     * match depends on DomainIdentity equality.
     */
    fun containsDomainOf(url: URL): Boolean {
        return contains(DomainIdentity(url.host, -1))
    }
}
