/*
 * Converts RecognizerResult to and from protobuf nano bytes.
 */
@file:JvmName("RecognizerResultExtensionKt")

package com.bravebex.local_video

import com.bravebex.local_video.data.nano.LocalVideo
import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.InvalidProtocolBufferNanoException

fun LocalVideo.RecognizerResult?.toByteArray() : ByteArray {
    // A null receiver gives size 0 and so an empty array.
    val size = this?.serializedSize ?: 0;
    val array = ByteArray(size)
    this?.writeTo(CodedOutputByteBufferNano.newInstance(array))
    return array;
}

@Throws(InvalidProtocolBufferNanoException::class)
fun ByteArray.toRecognizerResult(): LocalVideo.RecognizerResult {
    // Throws on malformed bytes, while an empty array parses to a default message.
    return LocalVideo.RecognizerResult.parseFrom(this);
}
