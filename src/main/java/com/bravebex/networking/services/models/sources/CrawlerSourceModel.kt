/*
 * Models a source that is read by crawling a URL with a schema, with flags for crawl problems and
 * required authentication. These are parcelled after the common SourceModel fields. The two
 * booleans are stored as single bytes, 1 for true and 0 for false, and any positive byte reads
 * back as true.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString

open class CrawlerSourceModel : SourceModel {

    var crawlingUrl = ""
    var crawlingSchema = ""
    var hasCrawlingProblem = false
    var requiresAuth = false

    constructor(
        id: String,
        name: String,
        crawlingUrl: String = "",
        crawlingSchema: String = ""
    ) : super(id, name) {
        this.crawlingUrl = crawlingUrl
        this.crawlingSchema = crawlingSchema
    }

    /**
     * The delegated call leaves crawlingUrl and crawlingSchema at "", and readFromParcel then
     * overwrites them from the parcel.
     */
    constructor(parcel: Parcel) : this(parcel.readAsString(), parcel.readAsString()) {
        readFromParcel(parcel)
    }

    override val type: String
        get() = TYPE_WEB_CRAWLER

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        crawlingUrl = parcel.readAsString()
        crawlingSchema = parcel.readAsString()
        hasCrawlingProblem = parcel.readByte() > 0
        requiresAuth = parcel.readByte() > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(crawlingUrl)
        parcel.writeString(crawlingSchema)
        parcel.writeByte((if (hasCrawlingProblem) 1 else 0).toByte())
        parcel.writeByte((if (requiresAuth) 1 else 0).toByte())
    }

    // Strips surrounding quotes and escape backslashes from a schema string
    private fun formatSchema(inputSchema: String): String {
        // The trim runs only when the first character is a quote, and it cuts both the first and
        // the last character. For the text "x\"y", quotes included, this gives x\"y, and removing
        // backslashes then gives x"y.
        var schema = inputSchema
        if (schema.startsWith("\"")) {
            schema = schema.substring(1, schema.length - 1)
        }
        return schema.replace("\\", "")
    }

    companion object {
        private const val TAG = "CrawlerSourceModel"
        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            override fun createFromParcel(parcel: Parcel): SourceModel {
                parcel.readString()
                return CrawlerSourceModel(parcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls<SourceModel>(size)
            }
        }
    }
}
