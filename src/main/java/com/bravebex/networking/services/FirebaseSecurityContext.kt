/*
 * Security context with the full set of user credentials inherited from
 * FullFeaturedUserSecurityContext, unchanged.
 */
package com.bravebex.networking.services

class FirebaseSecurityContext : FullFeaturedUserSecurityContext()
