/*
 * Turns a link into a resource id. The link is first normalized, then hashed to lowercase hex MD5
 * with one shared digest, and then encoded through SocialResources. If MD5 is unavailable, a hash
 * code id is used instead.
 */
package com.bravebex.networking.pulse.components.url

import com.bravebex.networking.data.IllegalResourceUidFormatException
import com.bravebex.networking.data.SocialResources
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object UrlUtil {
    // Shared 'MessageDigest' object
    private var messageDigest: MessageDigest? = null

    /**
     * The digest is created on first use and reused afterwards. If creation fails, it stays null
     * and is retried on the next call.
     */
    private val messageDigestSafe: MessageDigest?
        get() {
            if (messageDigest == null) {
                try {
                    messageDigest = MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    // MD5 unavailable: callers fall back to the hash code id
                }
            }
            return messageDigest
        }

    @Throws(IllegalResourceUidFormatException::class)
    fun generateResourceIdByLink(link: String): String {
        val updatedLink = link.removePrefix("http://").removePrefix("https://").removePrefix("www.").replaceAfter('#', "").removeSuffix("#")
        val hashString = md5HexSafe(updatedLink) ?: hashCodeId2(updatedLink)
        return SocialResources.encodeResource(4, hashString)
    }

    @Synchronized
    private fun md5HexSafe(url: String): String? {
        val md5 = messageDigestSafe ?: return null

        // Synchronized because the one shared digest holds state while it hashes.
        val bytes = md5.digest(url.toByteArray(StandardCharsets.UTF_8))
        return buildString {
            bytes.forEach {
                // Masking gives 0..255, and OR 0x100 forces three hex digits; dropping the first
                // keeps a zero-padded pair, e.g. 0x0A gives "10a", then "0a".
                append((it.toInt() and 0xFF or 0x100).toString(16).substring(1, 3))
            }
        }
    }

    private fun hashCodeId2(url: String?): String {
        // A minus sign becomes "m", e.g. hash -42 gives "noMd5_m42".
        return "noMd5_" + url.hashCode().toString().replace("-", "m")
    }
}
