/*
 * Phone-number helpers for presenters, built on libphonenumber and using the device locale's
 * country as the default region. Numbers without a leading plus are read as belonging to that
 * region. They are checked for validity and formatted in international form.
 */
package com.bravebex.base

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale

abstract class BaseEnterPhonePresenter<T : IBaseView> : BasePresenter<T>(), IBaseEnterPhonePresenter<T> {
    private val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * Read once when the presenter is created, so later locale changes are not picked up.
     */
    private val regionDefault: String = Locale.getDefault().country

    /**
     * For example, region "DE" has country code 49, giving "+49". An unknown or empty region gives
     * code 0, giving "+0".
     */
    override val prefixPhone: String = "+" + phoneUtil.getCountryCodeForRegion(regionDefault)

    override fun isValidNumber(number: String): Boolean {
        return try {
            val phoneNumber = phoneUtil.parse(number, regionDefault)
            phoneUtil.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            false
        }
    }

    @Suppress("ReplaceGetOrSet")
    override fun isValidNumber(number: Phonenumber.PhoneNumber) =
        phoneUtil.isValidNumber(number)

    @Throws(NumberParseException::class)
    override fun parseNumber(rawNumber: String): Phonenumber.PhoneNumber = phoneUtil.parse(rawNumber, regionDefault)

    override fun formatNumber(number: Phonenumber.PhoneNumber): String =
        phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
}
