/*
 * Mutable holder for one bookmarked item: identity, content, source, counters and flags, each
 * starting empty, zero, false or null.
 */
package com.bravebex.networking.services.data

import android.os.Bundle
import android.text.TextUtils

import com.bravebex.networking.services.models.sources.SourceModel

import java.util.Locale

class BookmarkData {
    var id: String = ""
    /**
     * Joins type and id as "type:id", putting "unknown" in place of an empty type; type "video"
     * with id "42" gives "video:42".
     */
    var schemeId: String
        get() = java.lang.String.format(Locale.ENGLISH, "%s:%s", if (TextUtils.isEmpty(type)) "unknown" else type, id)
        set(value) {
            // The value must contain a colon; it is split at the first one, so "video:a:b" sets
            // type "video" and id "a:b".
            val separatorPos = value.indexOf(':')
            type = value.substring(0, separatorPos)
            id = value.substring(separatorPos + 1)
        }
    var type: String = ""
    var title: String = ""
    var url: String = ""
    var payloads: Bundle = Bundle()
    var description: String = ""
    var publicationDate: Long = 0
    var score: Int = 0
    var source: SourceModel? = null

    var isBookmarked: Boolean = false
    var viewCount: Int = 0
    var commentCount: Int = 0
    var reactionCount: Int = 0
    var reactionsAmounts = IntArray(0)
    var reactionTag: String = ""

    var created: Long = 0
    var ownerFacebookId: String = ""

    var resourceType: String = ""
    var author: String = ""
    var icon: String = ""

    var duration: Long = 0
    var metaTags: Array<String> = arrayOf()
    var notSafe: Boolean = false
}
