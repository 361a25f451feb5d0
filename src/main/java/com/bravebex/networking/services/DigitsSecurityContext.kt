/*
 * Full-featured security context type declaring no members of its own.
 */
package com.bravebex.networking.services

class DigitsSecurityContext : FullFeaturedUserSecurityContext()
