/*
 * Serializes a list of AppItem by wrapping it in an AppItemList nano protobuf message and writing
 * it into a byte array sized exactly to that message.
 */
package com.bravebex.external_applications

import com.bravebex.external_applications.nano.ExternalApplications
import com.google.protobuf.nano.CodedOutputByteBufferNano

fun List<ExternalApplications.AppItem>.toByteArray(): ByteArray {
    val list = ExternalApplications.AppItemList().apply {
        this.list = this@toByteArray.toTypedArray()
    }
    val bytes = ByteArray(list.serializedSize)
    list.writeTo(CodedOutputByteBufferNano.newInstance(bytes))
    return bytes
}
