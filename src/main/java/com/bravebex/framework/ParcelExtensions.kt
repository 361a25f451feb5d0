package com.bravebex.framework

import android.os.Parcel

/**
 * Reads a string written with writeString; a null string comes back as "".
 */
fun Parcel.readAsString(): String = readString() ?: ""
