/*
 * Turns a contact-sharing request into a POST of the user's phones and emails, and reports
 * progress through SocialUserPhonesSharingEvent statuses on the event bus. handle routes request
 * mean 32 to shareUserPhones. That method reads the token from the base class and posts a started
 * status. It then serializes the bundled UserContacts list to JSON, sends it with the user token,
 * and ends with a done or failed status decided by the response's success flag. A missing token
 * stops the flow with status 3 before any other event is posted.
 */
package com.bravebex.networking.services.subhandlers

import android.os.Bundle
import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.events.SocialUserPhonesSharingEvent
import com.bravebex.networking.services.models.UserContacts
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale

class ShareContactsSubhandler(
        val eventBus: IEventBus,
        tokenProvider: IAuthDataProvider,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : SocialSubhandler(tokenProvider) {

    override val identitiesCanHandle: List<Int> = listOf(32)

    override fun handle(event: SocialRequestEvent) {
        when (event.requestMean) {
            32 -> {
                shareUserPhones(event.bundle, event.requestIdentity)
            }
        }
    }

    private fun shareUserPhones(bundle: Bundle, identity: Int) {
        // Read the token once so the emptiness check and the request header use the same value;
        // the base getter asks the provider again on every access.
        val token = token
        // event statuses: 0 started, 1 done, 2 request failed, 3 no token
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialUserPhonesSharingEvent(identity, 3))
            return
        }

        var isCompleted = false
        eventBus.post(SocialUserPhonesSharingEvent(identity, 0))
        try {
            // A bundle without a contacts list sends no request and falls through to the final
            // post with status 2.
            val contacts = bundle.getParcelableArrayList<UserContacts>("contacts")

            if (contacts != null) {
                val jsonArrayContacts = JsonArray()

                // Each contact becomes one object, e.g. phones [a, b] and emails [] give
                // {"phones":[a,b],"emails":[]}; the body is {"contacts":[...]} with one entry per
                // contact, in list order.
                contacts.forEach { userContacts ->
                    val phones = userContacts.phones
                    val jsonArrayPhones = JsonArray()
                    phones.forEach { jsonArrayPhones.add(it) }

                    val emails = userContacts.emails
                    val jsonArrayEmails = JsonArray()
                    emails.forEach { jsonArrayEmails.add(it) }

                    val jsonNode = JsonObject()
                    jsonNode.add("phones", jsonArrayPhones)
                    jsonNode.add("emails", jsonArrayEmails)

                    jsonArrayContacts.add(jsonNode)
                }

                val params = JsonObject()
                params.add("contacts", jsonArrayContacts)

                val requestBuilder = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource("users")
                        .forResource("me")
                        .forResource("share-contacts")
                        .withUserToken(token)
                        .withJsonBody(params)
                        .verb("POST")

                val httpRequest = requestBuilder
                        .contentJson()
                        .execute()

                if (httpRequest.successWithContent()) {

                    if (FdLog.isAvailable()) {
                        FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestShareUserPhones: %d %s %s", httpRequest.responseStatus, requestBuilder.url, httpRequest.responseText))
                    }

                    // parseSuccessfulResponse throws on malformed JSON; the catch below turns that
                    // into status 2.
                    isCompleted = parseSuccessfulResponse(httpRequest.responseText)
                }
            }
        } catch (e: Exception) {
            FdLog.e(SocialSubhandler.TAG, "Error in requestShareUserPhones: " + e.message)
        }

        // Status is 1 only when the server reported success true; a non-success response, a thrown
        // exception or a missing list all give 2.
        eventBus.post(SocialUserPhonesSharingEvent(identity,
                if (!isCompleted) 2 else 1))
    }
}
