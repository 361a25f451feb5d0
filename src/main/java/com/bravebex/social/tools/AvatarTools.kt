/*
 * Builds avatar URLs by joining the network configuration's root URL, the user id and a size name
 * as a query parameter.
 */
package com.bravebex.social.tools

import com.bravebex.infrastructure.network.INetworkConfiguration

object AvatarTools {

    val SIZE_SMALL = 0
    val SIZE_NORMAL = 1
    val SIZE_LARGE = 2

    private val SIZE_NAMES = arrayOf("small", "normal", "large")

    /**
     * The size index wraps modulo three over the size names, so 4 selects "normal".
     */
    fun getAvatarByUserId(nc: INetworkConfiguration?, uid: String, size: Int): String {
        return (nc?.rootUrl
                + "/users/" +
                uid +
                "/avatar?type=" +
                SIZE_NAMES[size % SIZE_NAMES.size])
    }

    /**
     * Returns null for a null or blank id; otherwise it always requests the normal size.
     */
    fun getAvatarByUserId(nc: INetworkConfiguration?, uid: String?): String? {
        if (uid == null || uid.isBlank()) return null
        return nc?.rootUrl + "/users/" + uid + "/avatar?type=normal"
    }
}
