/*
 * Carries a request's outcome along with a list of resource models and a total count, which
 * default to an empty list and zero.
 */
package com.bravebex.networking.events

import android.os.Bundle
import com.bravebex.networking.pulse.services.data.ResourceModel

class SocialDiveEvent constructor(requestIdentity: Int, status: Int, bundle: Bundle,
                                                val list: ArrayList<ResourceModel> = ArrayList(),
                                                val total: Int = 0) : SocialBaseEvent(requestIdentity, status, bundle)
