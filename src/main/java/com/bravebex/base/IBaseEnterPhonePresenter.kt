/*
 * Adds phone-number parsing, validation of raw text or parsed numbers, and formatting of parsed
 * numbers to the presenter contract.
 */
package com.bravebex.base

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber

interface IBaseEnterPhonePresenter<T : IBaseView> : IBasePresenter<T> {
    val prefixPhone: String

    fun isValidNumber(number: String): Boolean

    fun isValidNumber(number: Phonenumber.PhoneNumber): Boolean

    /**
     * Implementations report unparseable input by throwing NumberParseException instead of
     * returning a value.
     */
    @Throws(NumberParseException::class)
    fun parseNumber(rawNumber: String): Phonenumber.PhoneNumber

    fun formatNumber(number: Phonenumber.PhoneNumber): String
}
