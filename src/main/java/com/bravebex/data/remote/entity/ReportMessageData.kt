/*
 * Holds a report text that Gson maps to and from the JSON field "message".
 */
package com.bravebex.data.remote.entity

import com.google.gson.annotations.SerializedName

data class ReportMessageData(@SerializedName("message") val message: String)
