/*
 * Carries the country tapped in the countries list dialog over EventBus.
 */
package `in`.bravebex.events

import `in`.bravebex.models.CountryModel

class CountryClickEvent(val country: CountryModel)
