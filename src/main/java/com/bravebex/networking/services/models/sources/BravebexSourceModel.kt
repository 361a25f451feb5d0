/*
 * Models a source whose content comes from an optional request object, and parcels it after the
 * common SourceModel fields. The nested BravebexRequest writes its endpoint and then two maps of
 * query parameters. Reading mirrors writing: a CREATOR consumes the type tag, the Parcel
 * constructor reads id and name, and readFromParcel reads the rest in the order writeToParcel
 * wrote it.
 */
package com.bravebex.networking.services.models.sources

import android.os.Parcel
import android.os.Parcelable
import com.bravebex.framework.readAsString

open class BravebexSourceModel : SourceModel {

    var contentRequest: BravebexRequest? = null

    constructor(id: String, name: String) : super(id, name)

    /**
     * Expects the parcel to sit just after the type tag: the delegated call reads id and name, and
     * the body reads the remaining fields.
     */
    constructor(parcel: Parcel) : this(parcel.readAsString(), parcel.readAsString()) {
        readFromParcel(parcel)
    }

    override val type: String
        get() = TYPE_BRAVEBEX

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        // Uses BravebexRequest's class loader so the nested type resolves when unparcelling.
        contentRequest = parcel.readParcelable(BravebexRequest::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(contentRequest, flags)
    }

    class BravebexRequest(val endpoint: String) : Parcelable {

        val plainQueryParams = HashMap<String, String>()
        /**
         * Maps each parameter name to its own key/value pairs, which getStringifiedCompositeValue
         * flattens into one string.
         */
        val compositeQueryParams: HashMap<String, HashMap<String, String>> = HashMap()

        companion object CREATOR : Parcelable.Creator<BravebexRequest> {
            override fun createFromParcel(parcel: Parcel): BravebexRequest = BravebexRequest(parcel)

            override fun newArray(size: Int): Array<BravebexRequest?> = arrayOfNulls(size)

            private const val COMPOSITE_KEY_VALUE_SEPARATOR = ':'
            private const val COMPOSITE_PARAMS_SEPARATOR = ','
        }

        /**
         * Reads the endpoint, then the plain map and the composite map, in the same order
         * writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(parcel.readAsString()) {
            plainQueryParams.putAll(parcel.readSerializable() as HashMap<String, String>)
            compositeQueryParams.putAll(parcel.readSerializable() as HashMap<String, HashMap<String, String>>)
        }

        /**
         * Serializes the composite params stored under the given key to a string.
         * @return "key1:value1,key2:value2"
         */
        fun getStringifiedCompositeValue(key: String): String? = compositeQueryParams[key]?.let { params ->
            StringBuilder().apply {
                // With params {a=1, b=""} this gives "a:1,b": an empty value drops its colon, each
                // pair is followed by a comma, and the final comma is removed below. Pair order
                // follows HashMap iteration. An empty map gives "", and a missing key gives null.
                params.entries.forEach {
                    val (key, value) = it

                    append(key)

                    if (value.isNotEmpty()) {
                        append(COMPOSITE_KEY_VALUE_SEPARATOR)
                        append(value)
                    }

                    append(COMPOSITE_PARAMS_SEPARATOR)
                }
            }.removeSuffix(COMPOSITE_PARAMS_SEPARATOR.toString()).toString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(endpoint)
            parcel.writeSerializable(plainQueryParams)
            parcel.writeSerializable(compositeQueryParams)
        }

        override fun describeContents(): Int = 0

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceModel> = object : Parcelable.Creator<SourceModel> {
            // Skips the type tag without checking it before building the model.
            override fun createFromParcel(parcel: Parcel): SourceModel {
                parcel.readString()
                return BravebexSourceModel(parcel)
            }

            override fun newArray(size: Int): Array<SourceModel?> {
                return arrayOfNulls<SourceModel>(size)
            }
        }
    }

}
