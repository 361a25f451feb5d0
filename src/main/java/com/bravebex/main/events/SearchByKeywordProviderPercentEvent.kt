/*
 * Event object that carries one integer provider percentage and nothing else.
 */
package com.bravebex.main.events

class SearchByKeywordProviderPercentEvent(val providerPercent: Int)
