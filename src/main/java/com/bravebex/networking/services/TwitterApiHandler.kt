/*
 * Runs a three-step OAuth 1.0 sign-in with Twitter and posts status updates, reacting to
 * TwitterRequestEvent and answering with TwitterAuthUrlResponse or TwitterResponse on the event
 * bus. onEvent dispatches on the request kind. Input checks run on the calling thread, while
 * network calls go through executeOnThread. A private SharedPreferences file named after the class
 * holds the verifier and request token written by setVerifiers, plus the access token and token
 * secret saved after the exchange. The expected order is auth URL, then setVerifiers, then access
 * token, then tweet; events carrying nextRequests are reposted to chain these steps.
 */
package com.bravebex.networking.services

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.R
import com.bravebex.networking.services.events.TwitterAuthUrlResponse
import com.bravebex.networking.services.events.TwitterRequestEvent
import com.bravebex.networking.services.events.TwitterResponse
import com.bravebex.networking.services.network.ApiRequestBuilder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.regex.Pattern
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class TwitterApiHandler(
    threadExecutor: ExecutorService,
    val eventBus: IEventBus,
    val context: Context) : AuthorizedApiBaseHandler(threadExecutor) {

    /**
     * Request kinds that match no branch fall through without any response being posted.
     */
    fun onEvent(event: TwitterRequestEvent) {
        when (event.requestMean) {
            TwitterRequestEvent.getREQUEST_TWITTER_ACCESS_TOKEN() -> handleAccessTokenRequest(event)
            TwitterRequestEvent.getREQUEST_TWITTER_POST() -> handleTweetRequest(event)
            TwitterRequestEvent.getREQUEST_AUTH_URL() -> handleAuthUrlRequest(event)
        }
    }

    private fun handleAuthUrlRequest(event: TwitterRequestEvent) {
        // The whole request-token fetch runs off the caller thread because fetchRequestToken
        // blocks on the network. Posts 1 with the authorize URL and token, or 2 when no token came
        // back.
        executeOnThread(Runnable {
            val requestToken = fetchRequestToken()

            if (requestToken.isNotEmpty()) {
                val authUrl = "https://api.twitter.com/oauth/authorize?oauth_token=" + requestToken
                eventBus.post(TwitterAuthUrlResponse(event.requestId, 1, authUrl, requestToken))
            } else {
                eventBus.post(TwitterAuthUrlResponse(event.requestId, 2))
            }
        })

    }

    private fun handleTweetRequest(event: TwitterRequestEvent) {
        // A missing bundle or a missing key both become "", so either case takes the empty-status
        // branch and posts 2.
        val status = event.bundle?.getString(TwitterRequestEvent.getSTATUS()) ?: ""
        if (TextUtils.isEmpty(status)) {
            FdLog.d(TAG, "Status is empty in request tweet")
            eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
            return
        }
        val accessToken = getAccessToken(context)
        // With no stored access token it posts 3, so the access-token request must have succeeded
        // before a tweet can be sent.
        if (TextUtils.isEmpty(accessToken)) {
            FdLog.d(TAG, "Access token is empty in request tweet")
            eventBus.post(TwitterResponse(event.requestId, event.requestMean, 3))
            return
        }

        val statusUrl = "https://api.twitter.com/1.1/statuses/update.json"
        // The map is sorted so the signature base lists parameters in key order. Status is added
        // so the signature covers it, even though buildAuthHeader leaves it out of the header.
        val params = getOAuthParams(context).toSortedMap()
        params.put("oauth_token", accessToken)
        params.put("status", status)

        executeOnThread(Runnable {
            // The status travels in the query string, encoded by the same percentEncode used for
            // the signature, so both sides build the same base string.
            val request = ApiRequestBuilder.createJson(statusUrl + "?status=" + percentEncode(status))
                .withHeader("Authorization", buildAuthHeader(context, "POST", statusUrl, params, getSecret(context)))
                .verb("POST")
            val response = request.execute()
            if (response.successWithContent()) {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 1))
            } else {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
            }
        })
    }

    private fun handleAccessTokenRequest(event: TwitterRequestEvent) {
        // A stored access token skips the exchange. The next chained kind is popped, which shrinks
        // the shared nextRequests, and reposted with the same id and bundle; if none is queued,
        // success 1 is posted.
        if (!TextUtils.isEmpty(getAccessToken(context))) {
            if (event.nextRequests.size > 0) {
                eventBus.post(TwitterRequestEvent(event.requestId, event.nextRequests.pop(), event.nextRequests, event.bundle))
            } else {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 1))
            }
            return
        }
        // Both values come from setVerifiers. Only an empty verifier is rejected; an empty request
        // token is still sent to the server.
        val (verifier, requestToken) = getVerifiers(context)
        if (TextUtils.isEmpty(verifier)) {
            FdLog.d(TAG, "verifier is empty in request access token")
            eventBus.post(TwitterResponse(event.requestId, event.requestMean, 3))
            return
        }
        val authUrl = "https://api.twitter.com/oauth/access_token"
        // The map is signed with getSecret, which returns "" when no secret has been saved.
        val params = getOAuthParams(context).toSortedMap()
        params.put("oauth_token", requestToken)
        params.put("oauth_verifier", verifier)

        executeOnThread(Runnable {
            val response = ApiRequestBuilder.createJson(authUrl)
                .withHeader(
                    "Authorization",
                    buildAuthHeader(context, "POST", authUrl, params, getSecret(context)))
                .verb("POST")
                .execute()

            if (response.successWithContent()) {
                var toStop = false
                // A lazy match up to the first '&' means a token is found only when another
                // parameter follows it. For "oauth_token=abc&oauth_token_secret=xyz&user_id=1"
                // this yields "abc", and the secret pattern below yields "xyz".
                val matcher = Pattern.compile("oauth_token=.*?&").matcher(response.responseText)
                if (matcher.find()) {
                    val token = matcher.group().replace("oauth_token=", "").replace("&", "")
                    if(!TextUtils.isEmpty(token)) {
                        saveAccessToken(context, token)
                        toStop = true
                    }
                }

                var secretSaved = false
                val secretMatcher = Pattern.compile("oauth_token_secret=.*?&").matcher(response.responseText)
                if (secretMatcher.find()) {
                    val secret = secretMatcher.group().replace("oauth_token_secret=", "").replace("&", "")
                    if(!TextUtils.isEmpty(secret)) {
                        secretSaved = true
                        saveSecret(context, secret)
                    }
                }

                // Chaining takes precedence over the outcome. Queued requests run even when the
                // token or secret was not found, and no TwitterResponse is posted in that case.
                if (event.nextRequests.size > 0) {
                    eventBus.post(TwitterRequestEvent(event.requestId, event.nextRequests.pop(), event.nextRequests, event.bundle))
                } else if (toStop && secretSaved) {
                    eventBus.post(TwitterResponse(event.requestId, event.requestMean, 1))
                } else {
                    eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))

                }
            } else {
                eventBus.post(TwitterResponse(event.requestId, event.requestMean, 2))
            }
        })
    }

    /**
     * Called on the worker thread of handleAuthUrlRequest and signed with an empty token secret.
     * It returns "" on HTTP failure, when nothing matches, or when the token is empty; the caller
     * turns that into status 2.
     */
    private fun fetchRequestToken(): String {
        val authUrl = "https://api.twitter.com/oauth/request_token"
        val params = getOAuthParams(context).toSortedMap()
        val response = ApiRequestBuilder.createJson(authUrl)
            .withHeader(
                "Authorization",
                buildAuthHeader(context, "POST", authUrl, params, ""))
            .verb("POST")
            .execute()

        if (response.successWithContent()) {
            val matcher = Pattern.compile("oauth_token=.*?&").matcher(response.responseText)
            if (matcher.find()) {
                val token = matcher.group().replace("oauth_token=", "").replace("&", "")
                if(!TextUtils.isEmpty(token)) {
                    return token
                }
            }
        }
        return ""
    }

    companion object {
        /**
         * TAG also names the SharedPreferences file, so renaming the class changes where tokens
         * are read from.
         */
        private val TAG = TwitterApiHandler::class.java.simpleName

        private val secretPrefKey = "secret"
        private val accessTokenPrefKey = "accessToken"
        private val verifierPrefKey = "verifier"
        private val requestTokenPrefKey = "requestToken"

        private fun saveAccessToken(context: Context, accessToken: String) {
            // apply() writes to disk in the background, but later reads through getPreferences see
            // the new value at once.
            getPreferences(context).edit().putString(accessTokenPrefKey, accessToken).apply()
        }

        private fun saveSecret(context: Context, secret: String) {
            getPreferences(context).edit().putString(secretPrefKey, secret).apply()
        }

        private fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        }

        private fun getSecret(context: Context): String {
            return getPreferences(context).getString(secretPrefKey, "") ?: ""
        }

        /**
         * Returns the pair (verifier, requestToken) in that order, each "" when unset.
         */
        fun getVerifiers(context: Context): Pair<String, String> {
            val preferences = getPreferences(context)
            val verifier = preferences.getString(verifierPrefKey, "") ?: ""
            val requestToken = preferences.getString(requestTokenPrefKey, "") ?: ""
            return Pair(verifier, requestToken)
        }

        /**
         * Both values go into one editor, so they are applied together.
         */
        fun setVerifiers(context: Context, verifier: String, requestToken: String) {
            getPreferences(context)
                .edit()
                .putString(verifierPrefKey, verifier)
                .putString(requestTokenPrefKey, requestToken)
                .apply()
        }

        private fun getAccessToken(context: Context) : String = getPreferences(context).getString(accessTokenPrefKey, "") ?: ""

        /**
         * Each call builds a fresh set with a seconds-based timestamp and a new nonce. Callers add
         * oauth_token and any other values to their own copy.
         */
        private fun getOAuthParams(context: Context): MutableMap<String, String> {
            val oauth_consumer_key = context.getString(R.string.twitter_key)
            val oauth_signature_method = "HMAC-SHA1"
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // The nonce is a UUID with dashes removed, so it contains only hex digits and letters
            // that encoding leaves unchanged.
            val nonce = percentEncode(generateNonce())
            val version = "1.0"

            return mutableMapOf(
                "oauth_consumer_key" to oauth_consumer_key,
                "oauth_nonce" to nonce,
                "oauth_signature_method" to oauth_signature_method,
                "oauth_timestamp" to timestamp,
                "oauth_version" to version
            )
        }

        // URL-encodes and then rewrites '+' as %20, '*' as %2A and %7E back to '~'
        private fun percentEncode(value: String): String {
            // If encoding throws, encoded stays "" and the function returns "".
            var encoded = ""
            try {
                encoded = URLEncoder.encode(value, "UTF-8")
            } catch (e: Exception) {
                FdLog.e(TAG, e)
            }

            // Example: "a b*~" is form-encoded as "a+b*%7E" and comes out of the loop as
            // "a%20b%2A~".
            var sb = ""
            var focus = 0
            while (focus < encoded.length) {
                val c = encoded[focus]
                when (c) {
                    '+' -> {
                        sb += "%20"
                    }
                    '*' -> {
                        sb += "%2A"
                    }
                    '%' -> {
                        if (focus + 1 < encoded.length
                            && encoded[focus + 1] == '7'
                            && encoded[focus + 2] == 'E') {
                            sb += "~"
                            // Skips the '7' and 'E' just consumed, and the focus++ below then
                            // moves past the whole escape.
                            focus += 2
                        } else {
                            sb += c
                        }
                    }
                    else -> {
                        sb += c
                    }
                }
                focus++
            }
            return sb
        }

        private fun generateNonce() = UUID.randomUUID().toString().replace("-", "")

        private fun buildSignatureBase(method: String, url: String, params: Map<String, String>, consumerSecret: String, tokenSecret: String): String {
            // Each key and value is encoded, joined with '&', and the joined string is encoded
            // again as a whole. Order follows the map's iteration order, which is key order for
            // the sorted maps the handlers pass in.
            val parameterString = params.map { "${percentEncode(it.key)}=${percentEncode(it.value)}" }.joinToString("&")
            val signatureBase = "$method&${percentEncode(url)}&${percentEncode(parameterString)}"
            // With an empty token secret the key ends in a bare '&', as in the request-token step.
            val signatureKey = "${percentEncode(consumerSecret)}&${percentEncode(tokenSecret)}"
            return hmacSha1(signatureBase, signatureKey)
        }

        private fun hmacSha1(data: String, key: String): String {
            val signingKey = SecretKeySpec(key.toByteArray(charset("UTF-8")), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            // The digest is returned Base64-encoded, and buildAuthHeader percent-encodes it before
            // putting it in the header.
            return String(Base64.encode(mac.doFinal(data.toByteArray(charset("UTF-8"))), Base64.DEFAULT))
        }

        /**
         * The consumer secret comes from resources, and the token secret is passed in by the
         * caller. The header lists every entry except status as key="value", comma-joined after
         * "OAuth ", because status is sent in the query string.
         */
        private fun buildAuthHeader(context: Context, method: String, url: String, params: MutableMap<String, String>, tokenSecret: String): String {
            val consumerSecret = context.getString(R.string.twitter_secret)

            val signature = buildSignatureBase(method, url, params, consumerSecret, tokenSecret)
            // This adds oauth_signature to the caller's map after signing, so the signature is not
            // part of its own base. Signing the same map again would include it.
            params.put("oauth_signature", percentEncode(signature))

            return "OAuth " + params
                .filter { it.key != "status" }
                .map { "${it.key}=\"${it.value}\"" }
                .joinToString(",")
        }
    }
}
