/*
 * Signs a user in against the API server from bus events and publishes the result. A
 * UserAuthenticatedRequestEvent is moved onto the executor. There a bravebex token is stored,
 * while any other provider is first linked to the stored user through requestAddingProvider.
 * Either way, fetchUser then loads the profile and its linked providers and posts them as a sticky
 * AuthenticatedEvent. The stored userToken and the shareContacts flag carry state between events,
 * so a bravebex sign-in must come before any other provider, and a contacts-share request only
 * takes effect on the next successful profile fetch. Logout and failed linking clear WebView
 * cookies.
 */
package com.bravebex.networking.security

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.StubServiceEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.DigitsSecurityContext
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.FirebaseSecurityContext
import com.bravebex.networking.services.BravebexSecurityContext
import com.bravebex.networking.services.data.UserAuthenticatedData
import com.bravebex.networking.services.models.UserContacts
import com.bravebex.networking.services.events.AddingProviderResponseEvent
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.networking.services.events.UserAuthenticatedRequestEvent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.networking.services.parsers.AuthParser
import com.bravebex.networking.services.parsers.CompletionResponse
import com.google.gson.JsonObject
import `in`.bravebex.events.SendUserContactsToServerEvent
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ExecutorService

class AuthenticationApiHandler(threadExecutor: ExecutorService,
                               val eventBus: IEventBus,
                               val context: Context,
                               private val networkConfig: INetworkConfiguration,
                               private val fetcher: IFetcher
) : AsyncThreadHandler(threadExecutor), IHostedHandler {
    /**
     * Set only by a "bravebex" authentication. Other providers do nothing until it holds a value.
     */
    private var userToken: String? = null
    /**
     * One parser instance serves both the linking reply and the profile reply.
     */
    private val authParser: AuthParser = AuthParser()

    /**
     * Links the provider in data to the user owning token by posting its name and provider token
     * to the resources users, me, providers, and reports the outcome as an
     * AddingProviderResponseEvent. A reply with success and content, or a 403, is parsed, so the
     * server's code travels with SUCCESS or PERMANENT_ERROR. Any other status and any exception
     * post PERMANENT_ERROR with a message and return the freshly built CompletionResponse, whose
     * success the caller checks.
     */
    private fun requestAddingProvider(data: UserAuthenticatedData, token: String): CompletionResponse {
        // Posted before the network call, ahead of the final event that fetchUser posts.
        eventBus.post(AuthenticatedEvent(0))
        val body = JsonObject()
        body.addProperty("name", data.provider)
        body.addProperty("token", data.providerToken)
        var parsed = CompletionResponse()
        try {
            val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("providers")
                    .withUserToken(token)
                    .withJsonBody(body)
                    .verb("POST")

            val result = builder
                    .contentJson()
                    .execute()

            if (result.successWithContent()) {
                // Formatting the log line is skipped when logging is not available.
                if (FdLog.isAvailable()) {
                    FdLog.d(logTag, String.format(Locale.ENGLISH, "requestAddingProvider: %d %s",
                            result.responseStatus,
                            builder.url
                    ))
                }
                parsed = authParser.parseCompletionResponse(JSONObject(result.responseText))
                eventBus.post(AddingProviderResponseEvent(IResponseEvent.SUCCESS, parsed.bravebexToken, parsed.code))
            } else if (result.responseStatus == 403) {
                parsed = authParser.parseCompletionResponse(JSONObject(result.responseText))
                eventBus.post(AddingProviderResponseEvent(IResponseEvent.PERMANENT_ERROR, parsed.bravebexToken, parsed.code))
            } else {
                eventBus.post(AddingProviderResponseEvent(
                        IResponseEvent.PERMANENT_ERROR,
                        null,
                        "Server returns code: " + result.responseStatus
                ))
            }
        } catch (e: Exception) {
            FdLog.e(logTag, "Error in requestAddingProvider: " + e.message)
            eventBus.post(AddingProviderResponseEvent(IResponseEvent.PERMANENT_ERROR, null, "Exception: " + e.message))
        }

        return parsed
    }

    /**
     * Turns the providers array of a profile reply into security contexts, one per recognised
     * name, keeping array order. A missing name reads as an empty string and, like any unknown
     * name, is logged and skipped; for example the names facebook, twitter, firebase yield two
     * contexts.
     */
    private fun parseSecurityContexts(json: String): List<ISecurityContext> {
        val r = mutableListOf<ISecurityContext>()
        val o = JSONObject(json)
        val arr = o.optJSONArray("providers")

        (0 until arr.length())
                .map { arr.getJSONObject(it) }
                .forEach {
                    when (it.optString("name", "")) {
                        "facebook" -> {
                            // Only the facebook entry carries data that its context is built from.
                            val fb = FacebookSecurityContext.parseFacebookProvider(it)
                            r.add(FacebookSecurityContext(fb))
                        }
                        "digits" -> r.add(DigitsSecurityContext())
                        "bravebex" -> r.add(BravebexSecurityContext())
                        "firebase" -> r.add(FirebaseSecurityContext())

                        else -> FdLog.e(logTag, "Security context type $it is not handled")
                    }
                }

        return r
    }

    private fun setUserToken(userToken: String?) {
        this.userToken = userToken
    }

    /**
     * A bravebex token is used directly as the user token. Any other provider is linked to the
     * current user, and the profile is then fetched with the token that comes back. If no user
     * token exists, nothing is posted at all.
     */
    fun authenticateThroughServer(data: UserAuthenticatedData) {
        if (data.provider == "bravebex") {
            // Stored before fetching, so later providers can be linked to this user even if the
            // profile fetch fails.
            setUserToken(data.providerToken)
            userToken?.let {
                fetchUser(it)
            }
        } else {
            userToken?.let {
                val response = requestAddingProvider(data, it)
                // A failed link clears WebView cookies; a successful link that returns no token
                // posts nothing further.
                if (response.success) {
                    val credentialsToken = response.bravebexToken
                    if (credentialsToken != null) {
                        // The profile is loaded with the token returned by the link, not the
                        // stored one, and userToken stays unchanged.
                        fetchUser(credentialsToken)
                    }
                } else clearCookies()
            }
        }
    }

    override fun dispose() {
        // Calls the IHostedHandler implementation specifically, not the AsyncThreadHandler one.
        super<IHostedHandler>.dispose()
    }

    fun onEvent(event: UserAuthenticatedRequestEvent) {
        // Handed to the executor so the network work runs off the thread delivering the event.
        executeOnThread(Runnable { authenticateThroughServer(event.data) })
    }

    fun onEvent(event: LogoutRequestEvent) {
        executeOnThread(Runnable { logout() })
    }

    private fun logout() {
        clearCookies()
    }

    /**
     * Loads the signed-in user's profile with the fields in userFields and posts it as a sticky
     * AuthenticatedEvent whose bundle holds the token and userId me. The status is 1 when a
     * profile was parsed and 2 otherwise, so a network error, a failed status or bad JSON all
     * yield 2 with a null profile and no identities.
     */
    private fun fetchUser(token: String) {

        FdLog.d(logTag, "getUser")

        val bundle = Bundle()
        bundle.putString("token", token)
        bundle.putString("userId", "me")

        eventBus.post(AuthenticatedEvent(0))

        val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                .forResource("users")
                .forResource("me")
                .contentJson()
                .withUserToken(token)
                .withParameter("fields", userFields)

        var identities: List<ISecurityContext> = emptyList()
        var profile : ProfileItem? = null

        try {
            val result = builder.execute()
            if (result.successWithContent()) {
                profile = authParser.parseProfile(JSONObject(result.responseText))
                profile.isOwnProfile = true
                // Parsed in its own try so a bad providers array still leaves the profile
                // reported, with an empty identity list.
                try { identities = parseSecurityContexts(result.responseText) }
                catch (e: Exception) { FdLog.e(logTag, e) }
            }
        } catch (e: Exception) {
            FdLog.e(logTag, e)
        }

        // Drops the earlier sticky result before the new one is posted, so only this outcome stays
        // sticky.
        eventBus.removeStickyEvent<AuthenticatedEvent>(AuthenticatedEvent::class.java)

        val authEvt = AuthenticatedEvent(
                if (profile != null) 1 else 2,
                bundle,
                profile,
                identities,
                token)

        eventBus.postSticky(authEvt)
        // The flag is cleared before posting, so one SendUserContactsToServerEvent triggers at
        // most one share, and only after a profile has loaded.
        if (profile != null && shareContacts) {
            shareContacts = false
            eventBus.post(SocialRequestEvent(SocialRequestEvent.REQUEST_SHARE_USER_PHONES, 0, readContacts()))
        }
    }

    /** The phone sign-in asks for it (READ_CONTACTS granted): the next signed-in profile shares them. */
    @Volatile private var shareContacts = false

    /**
     * Only raises the flag; the contacts are read in fetchUser, which runs on the executor, hence
     * the volatile field.
     */
    fun onEvent(event: SendUserContactsToServerEvent) {
        shareContacts = true
    }

    /** The device's contacts, each with its phones and emails, as request 32 takes them. */
    private fun readContacts(): Bundle {
        // Keyed by contact id; insertion order keeps contacts in the order first seen, phone rows
        // before email rows.
        val contacts = LinkedHashMap<String, UserContacts>()
        // Two passes, phones then emails, merge into the same entries, so a contact with both
        // appears once; column 0 is read as the id and column 1 as the phone or email.
        for ((uri, column) in listOf(Phone.CONTENT_URI to Phone.NUMBER, Email.CONTENT_URI to Email.ADDRESS)) {
            // A null cursor skips that pass; use closes the cursor when the pass ends.
            context.contentResolver.query(uri, arrayOf(Phone.CONTACT_ID, column), null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    val contact = contacts.getOrPut(c.getString(0)) { UserContacts(c.getString(0)) }
                    if (uri == Phone.CONTENT_URI) contact.phones += c.getString(1) else contact.emails += c.getString(1)
                }
            }
        }
        // With no matching rows the bundle still holds an empty contacts list.
        return Bundle().apply { putParcelableArrayList("contacts", ArrayList(contacts.values)) }
    }

    /**
     * API 22 and later clear and flush through CookieManager alone; older releases wrap the
     * removal in a CookieSyncManager session and a sync so the cleared state is written out.
     */
    private fun clearCookies() {
        if (Build.VERSION.SDK_INT >= 22) {
            FdLog.d(logTag, "Using clearCookies code for API >=" + 22)
            // Removal runs without a completion callback, and flush follows at once.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            FdLog.d(logTag, "Using clearCookies code for API <" + 22)
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    fun onEvent(event: StubServiceEvent) {}

    override fun requireRegisterSticky(): Boolean {
        return true
    }

    companion object {
        private val logTag = AuthenticationApiHandler::class.java.simpleName

        /**
         * Comma-separated field list sent as the fields parameter of every profile fetch.
         */
        private var userFields = "_id,email,username,firstName,lastName,providers," +
                "connectionCount,title,referralsCount,achievements,copiedOnboardingDecksAt"
    }
}
