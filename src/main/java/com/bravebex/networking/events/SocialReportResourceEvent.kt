/*
 * Reports a request's outcome with an optional bundle, and the two-argument constructor passes
 * null for it.
 */
package com.bravebex.networking.events

import android.os.Bundle

class SocialReportResourceEvent constructor(requestId: Int, status: Int, bundle: Bundle?) : SocialBaseEvent(requestId, status, bundle) {

    constructor(requestId: Int, status: Int) : this(requestId, status, null)
}
