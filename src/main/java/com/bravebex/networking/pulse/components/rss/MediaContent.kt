/*
 * Holds one media item's address, MIME type and medium as read-only values.
 */
package com.bravebex.networking.pulse.components.rss

import android.net.Uri

class MediaContent(val url: Uri, val mimeType: String, val medium: String)
