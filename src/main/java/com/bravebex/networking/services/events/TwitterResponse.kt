/*
 * Response event that pairs the usual id and status with the requestMean it answers.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.events.SocialBaseEvent

class TwitterResponse(requestId: Int, val requestMean: Int, status: Int) : SocialBaseEvent(requestId, status)
