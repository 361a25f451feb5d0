/*
 * Event that wraps one UserAuthenticatedData so it can be passed as a single object.
 */
package com.bravebex.networking.services.events

import com.bravebex.networking.services.data.UserAuthenticatedData

class UserAuthenticatedRequestEvent(val data: UserAuthenticatedData)
