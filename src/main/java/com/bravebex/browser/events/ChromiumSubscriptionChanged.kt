/*
 * Empty marker class whose type alone is the signal, with no data.
 */
package com.bravebex.browser.events

class ChromiumSubscriptionChanged
