/*
 * Asks for one media path's metadata, tagged by an id; thumbnails default 512x384.
 */
package com.bravebex.video.services.events

class GetVideoMetadataRequestEvent(val requestIdentity: Int, val mediaPath: String, val thumbnailWidth: Int = 512, val thumbnailHeight: Int = 384)
