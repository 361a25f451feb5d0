/*
 * Base table URI and column names for media lookups; subclasses supply real tables.
 */
package com.bravebex.intents

import android.net.Uri

internal open class MediaData {
    open val contentUri: Uri
        get() = Uri.EMPTY
    open val DATA: String
        get() = "_data"
    open val _ID: String
        get() = "_id"

}
