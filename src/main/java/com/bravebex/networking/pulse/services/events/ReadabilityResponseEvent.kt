/*
 * Answers a readability request with its id, the URL, a status code and the extracted model.
 */
package com.bravebex.networking.pulse.services.events

import com.bravebex.networking.pulse.services.data.ReadabilityDataModel

class ReadabilityResponseEvent(val requestId: Int, val url: String, val statusCode: Int, val result: ReadabilityDataModel)
