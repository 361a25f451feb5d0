/*
 * Converts a nano-protobuf RecognizerResult to and from a byte array, with a null result encoded
 * as an empty array.
 */
package com.bravebex.local_video

import com.bravebex.local_video.data.nano.LocalVideo
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

fun LocalVideo.RecognizerResult?.toByteArray(): ByteArray {
    // The buffer is sized to serializedSize so writeTo fills it exactly; a null receiver gives a
    // zero-length array and skips writing.
    val byteArray = ByteArray(this?.serializedSize ?: 0)
    this?.writeTo(CodedOutputByteBufferNano.newInstance(byteArray))
    return byteArray
}

@Throws(InvalidProtocolBufferNanoException::class)
fun ByteArray.toRecognizerResult(): LocalVideo.RecognizerResult {
    return LocalVideo.RecognizerResult.parseFrom(this)
}
