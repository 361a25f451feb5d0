package com.bravebex.networking.data

/**
 * Thrown when a resource uid is not of the form "source:id" that SocialResources expects.
 */
class IllegalResourceUidFormatException : Exception()
