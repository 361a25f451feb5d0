/*
 * Asks for a local video search, tagged by an id; thumbnails default 512x384.
 */
package com.bravebex.video.services.events

class FindLocalVideosRequestEvent constructor(val requestIdentity: Int, val thumbnailWidth: Int = 512, val thumbnailHeight: Int = 384)
