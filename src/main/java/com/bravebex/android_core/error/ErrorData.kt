/*
 * Pairs an ErrorType with optional extra text, and toString joins its name, message and that text.
 */
package com.bravebex.android_core.error

data class ErrorData(
        val errorType: ErrorType,
        val additionalInfo: String = ""
) {

    override fun toString(): String {
        return "${errorType.name}. ${errorType.message}. $additionalInfo"
    }
}
