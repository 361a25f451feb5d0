/*
 * Turns request events for sources, decks, user deck lists, source content, RSS feeds and category
 * preferences into REST calls built with ApiRequestBuilder, and posts each outcome back on the
 * event bus. Each onEvent overload hands its work to executeOnThread. The private worker it
 * reaches builds the request, adds the user token, executes it, parses the JSON reply with
 * PulseParser or a model parser, and posts a result event. Most workers post a result with status
 * 0 before the call, then 1 for a parsed result or 2 for any failure. Those that need a token post
 * 3 and send nothing when it is empty.
 */
package com.bravebex.networking.pulse.services

import android.text.TextUtils
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.networking.pulse.components.rss.RssUtils
import com.bravebex.networking.pulse.services.events.rss.ReadRssRequestEvent
import com.bravebex.networking.pulse.services.events.rss.ReadRssResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.getHeaderValue
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.infrastructure.network.successWithResponseStatus
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.pulse.services.events.pulse.AddDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.AddSourceRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.EditDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.BravebexSourceLoadingResponseEvent
import com.bravebex.networking.pulse.services.events.pulse.ListDecksRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.ListSourcesRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.MyDecksRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.RemoveDeckRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.SendUserCategoryPreferencesRequestEvent
import com.bravebex.networking.pulse.services.events.pulse.SendUserCategoryPreferencesResponseEvent
import com.bravebex.networking.pulse.services.events.pulse.UpdateDecksListRequestEvent
import com.bravebex.networking.services.AuthorizedApiBaseHandler
import com.bravebex.networking.services.events.SocialAddDeckResultEvent
import com.bravebex.networking.services.events.SocialAddSourceResultEvent
import com.bravebex.networking.services.events.SocialDecksResultEvent
import com.bravebex.networking.services.events.SocialEditDeckResultEvent
import com.bravebex.networking.services.events.SocialRemoveDeckResultEvent
import com.bravebex.networking.services.events.SocialSourcesResultEvent
import com.bravebex.networking.services.events.SocialUpdateUserDecksResultEvent
import com.bravebex.networking.services.events.SocialUserDecksResultEvent
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import com.bravebex.networking.services.models.sources.SourceModel
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.parsers.PulseParser
import com.bravebex.networking.services.parsers.ResourceModelParser
import com.bravebex.networking.services.parsers.SourceModelParser
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import com.bravebex.networking.services.subhandlers.SocialSubhandler
import com.bravebex.networking.utils.ServerTimeUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * The thread executor goes only to the base handler. The title resolver goes only to the parser.
 * The network configuration and fetcher are handed to every ApiRequestBuilder and RssUtils this
 * class creates.
 */
class PulseApiHandler(
        threadExecutor: ExecutorService,
        private val eventBus: IEventBus,
        resourceProvider: IDefaultDecksTitleResolver,
        private val networkConfig: INetworkConfiguration,
        private val fetcher: IFetcher
) : AuthorizedApiBaseHandler(threadExecutor) {

    /**
     * One parser is shared by every deck parse in this handler. Its auth provider is an anonymous
     * object that reads the handler's profile and token through getters rather than copying them.
     */
    private val parser = PulseParser(object: IAuthDataProvider{
        // Read on each access, so a profile set after construction is still seen by the parser.
        override val provider: ProfileItem? get() = profile

        // Qualified so it reads the handler's token rather than this object's own token. The
        // value is read on every call, so the parser always sees the current token, not the one
        // held at construction.
        override val token: String? get() = this@PulseApiHandler.token
    }, resourceProvider)

    /**
     * Returns the same instance the workers use, so outside callers get the provider that follows
     * the live token and profile.
     */
    fun getPulseParser() = parser

    /**
     * Every onEvent overload has this shape: it moves the work onto executeOnThread and returns at
     * once. The result comes back later as a posted event, not as a return value.
     */
    fun onEvent(event: ListSourcesRequestEvent) {
        executeOnThread {
            loadSources(event)
        }
    }

    fun onEvent(event: AddSourceRequestEvent) {
        executeOnThread {
            addSource(event)
        }
    }

    fun onEvent(event: AddDeckRequestEvent) {
        executeOnThread {
            addDeck(event)
        }
    }

    fun onEvent(event: RemoveDeckRequestEvent) {
        executeOnThread {
            removeDeck(event)
        }
    }

    fun onEvent(event: EditDeckRequestEvent) {
        executeOnThread {
            editDeck(event)
        }
    }

    fun onEvent(event: ListDecksRequestEvent) {
        executeOnThread {
            loadDecks(event)
        }
    }

    fun onEvent(event: UpdateDecksListRequestEvent) {
        executeOnThread {
            updateDecksList(event)
        }
    }

    fun onEvent(event: MyDecksRequestEvent) {
        executeOnThread {
            loadUserDecks(event)
        }
    }

    fun onEvent(event: BravebexSourceLoadingRequestEvent) {
        executeOnThread {
            loadSourceContent(event)
        }
    }

    // The items of one RSS feed of a deck (BaseDeckFragment.requestResources).
    fun onEvent(event: ReadRssRequestEvent) {
        executeOnThread {
            // One event is posted either way. On success it carries the loaded feed items. Any
            // exception from the fetch or parse gives PERMANENT_ERROR with the exception attached,
            // and no items. A new RssUtils is built around the shared fetcher for each request.
            eventBus.post(try {
                ReadRssResponseEvent(event, IResponseEvent.SUCCESS, RssUtils(fetcher).loadRss(event.rssUrl))
            } catch (e: Exception) {
                ReadRssResponseEvent(event, IResponseEvent.PERMANENT_ERROR).also { it.exception = e }
            })
        }
    }

    fun onEvent(event: SendUserCategoryPreferencesRequestEvent) {
        executeOnThread {
            sendCategoryPreferences(event)
        }
    }

    /**
     * Lists sources with a GET on "sources", with paging from the collection parameters and an
     * optional "q" query. The token is added only when present, so anonymous listing is allowed.
     */
    private fun loadSources(event: ListSourcesRequestEvent) {
        val requestIdentity = event.requestIdentity
        var total = 0
        // Status 0 goes out before any network work, with no list, so listeners can show that
        // loading has begun.
        eventBus.post(SocialSourcesResultEvent(requestIdentity, 0, event.collectionParameters))
        var sourcesModels: List<SourceModel>? = null
        try {
            var builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("sources")
                    .withCollectionParameters(event.collectionParameters)
                    .withOptionalParameter("q", event.query)
                    .verb("GET")
            if (!TextUtils.isEmpty(token)) {
                builder = builder.withUserToken(token)
            }
            val response = builder.execute()
            if (response.successWithContent()) {
                if (FdLog.isAvailable()) {
                    FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestSources: %d %s %s",
                            response.responseStatus, builder.url, response.responseText))
                }
                // A missing X-Total-Count header gives 0. A non-numeric one throws
                // NumberFormatException, which the catch turns into a status 2 result.
                total = response.getHeaderValue("X-Total-Count")?.toInt() ?: 0
                val sourcesArray = JSONArray(response.responseText)
                sourcesModels = SourceModelParser.parseSources(sourcesArray)
            }
        } catch (e: Exception) {
            FdLog.e(SocialSubhandler.TAG, "Error in requestSources: ", e)
        } finally {
            // Posted from finally, so a final event always follows the status 0 one. It is 1
            // whenever parsing returned a list, even an empty one, and 2 otherwise with an empty
            // list and whatever total was read.
            eventBus.post(SocialSourcesResultEvent(requestIdentity,
                    if (sourcesModels != null) 1 else 2,
                    event.collectionParameters,
                    sourcesModels ?: emptyList(),
                    total))
        }
    }

    /**
     * Creates a source with a JSON POST on "sources". It needs a token: without one it posts
     * status 3 and stops, with no 0 event first.
     */
    private fun addSource(event: AddSourceRequestEvent) {
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialAddSourceResultEvent(
                    event.requestIdentity, 3))
        } else {
            eventBus.post(SocialAddSourceResultEvent(event.requestIdentity, 0))
            val eventSource = event.source
            var sourceModel: SourceModel? = null
            try {
                val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                        .contentJson()
                        .withUserToken(token)
                        .forResource("sources")
                        .withJsonBody(eventSource.toJson())
                        .verb("POST")
                val response = builder.execute()
                if (FdLog.isAvailable()) {
                    FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestAddSource: %d %s %s",
                            response.responseStatus, builder.url, response.responseText))
                }
                // The body is parsed whatever the status, and before any success check. A body
                // that is not a JSON object throws and ends as status 2.
                val responseObject = JSONObject(response.responseText)
                // A success status reads "source" from the top level. Any other status looks under
                // "payload.source", so a non-success reply that still carries a payload can end
                // with status 1.
                val sourceObject = if (response.successWithResponseStatus())
                    responseObject.optJSONObject("source")
                else
                    responseObject.optJSONObject("payload").optJSONObject("source")
                sourceModel = SourceModelParser.parseSource(sourceObject)
            } catch (e: Exception) {
                FdLog.e(SocialSubhandler.TAG, "Error in requestSources: ", e)
            }
            // 1 only when SourceModelParser returned a model. The null third argument stands where
            // the other result events also pass null.
            eventBus.post(SocialAddSourceResultEvent(event.requestIdentity,
                    if (sourceModel != null) 1 else 2,
                    null, sourceModel))
        }
    }

    /**
     * Creates a deck with a JSON POST on "decks", under the same token rule and status sequence as
     * addSource.
     */
    private fun addDeck(event: AddDeckRequestEvent) {
        val requestIdentity = event.requestIdentity
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialAddDeckResultEvent(requestIdentity, 3))
        } else {
            eventBus.post(SocialAddDeckResultEvent(requestIdentity, 0))
            val currentDeck = event.deck
            var deck: UserDeckModel? = null
            try {
                val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                        .contentJson()
                        .withUserToken(token)
                        .forResource("decks")
                        .withJsonBody(currentDeck.toDeckJson())
                        .verb("POST")
                val response = builder.execute()
                if (response.successWithContent()) {
                    if (FdLog.isAvailable()) {
                        FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestAddDeck: %d %s %s",
                                response.responseStatus, builder.url, response.responseText))
                    }
                    // A reply without a "deck" object leaves the result null, giving status 2 even
                    // though the HTTP call succeeded.
                    val deckObject = JSONObject(response.responseText).optJSONObject("deck")
                    if (deckObject != null) {
                        // The deck that was sent is passed along with the server's object, so the
                        // parser can combine both into the returned UserDeckModel.
                        deck = parser.parseCreatedDeck(deckObject, currentDeck)
                    }
                }
            } catch (e: Exception) {
                FdLog.e(SocialSubhandler.TAG, "Error in requestAddDeck: ", e)
            }
            eventBus.post(SocialAddDeckResultEvent(requestIdentity,
                    if (deck != null) 1 else 2,
                    null, deck))
        }
    }

    /**
     * Deletes a deck with DELETE on "decks/{deckId}". The deck id is carried in the 3, 0 and final
     * events alike, so listeners can match the result to a deck.
     */
    private fun removeDeck(event: RemoveDeckRequestEvent) {
        val deckId = event.deckId
        val requestIdentity = event.requestIdentity
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialRemoveDeckResultEvent(requestIdentity, 3, deckId))
        } else {
            eventBus.post(SocialRemoveDeckResultEvent(requestIdentity, 0, deckId))
            var isSuccess = false
            try {
                val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                        .contentJson()
                        .withUserToken(token)
                        .forResource("decks")
                        .forResource(deckId)
                        .verb("DELETE")
                val response = builder.execute()
                if (FdLog.isAvailable()) {
                    FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestRemoveDeck: %d %s %s",
                            response.responseStatus, builder.url, response.responseText))
                }
                // Only HTTP 204 counts as success. For example, a 200 with a body gives status 2.
                isSuccess = response.responseStatus == HttpURLConnection.HTTP_NO_CONTENT
            } catch (e: Exception) {
                FdLog.e(SocialSubhandler.TAG, "Error in requestRemoveDeck: ", e)
            }
            eventBus.post(SocialRemoveDeckResultEvent(requestIdentity,
                    if (isSuccess) 1 else 2, deckId))
        }
    }

    /**
     * Updates a deck with PUT on "decks/{id}", using the id of the deck in the event. Parsing and
     * statuses match addDeck, including status 2 when the reply has no "deck" object.
     */
    private fun editDeck(event: EditDeckRequestEvent) {
        val requestIdentity = event.requestIdentity
        if (TextUtils.isEmpty(token)) {
            eventBus.post(SocialEditDeckResultEvent(requestIdentity, 3))
        } else {
            eventBus.post(SocialEditDeckResultEvent(requestIdentity, 0))
            val currentDeck = event.deck
            var deck: UserDeckModel? = null
            try {
                val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                        .contentJson()
                        .withUserToken(token)
                        .forResource("decks")
                        .forResource(currentDeck.id)
                        .withJsonBody(currentDeck.toDeckJson(true))
                        .verb("PUT")
                val response = builder.execute()
                if (response.successWithContent()) {
                    if (FdLog.isAvailable()) {
                        FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestEditDeck: %d %s %s",
                                response.responseStatus, builder.url, response.responseText))
                    }
                    val deckObject = JSONObject(response.responseText).optJSONObject("deck")
                    if (deckObject != null) {
                        deck = parser.parseCreatedDeck(deckObject, currentDeck)
                    }
                }
            } catch (e: Exception) {
                FdLog.e(SocialSubhandler.TAG, "Error in requestEditDeck: ", e)
            }
            eventBus.post(SocialEditDeckResultEvent(requestIdentity,
                    if (deck != null) 1 else 2,
                    null, deck))
        }
    }

    /**
     * Lists public decks. It mirrors loadSources but parses with PulseParser.parseDecks and posts
     * SocialDecksResultEvent.
     */
    private fun loadDecks(event: ListDecksRequestEvent) {
        val requestIdentity = event.requestIdentity
        eventBus.post(SocialDecksResultEvent(requestIdentity, 0,
                event.collectionParameters))
        var total = 0
        var decksModels: List<DeckModel>? = null
        try {
            var builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("decks")
                    .withCollectionParameters(event.collectionParameters)
                    .withOptionalParameter("q", event.query)
                    .verb("GET")
            if (!TextUtils.isEmpty(token)) {
                builder = builder.withUserToken(token)
            }
            val response = builder.execute()
            if (response.successWithContent()) {
                if (FdLog.isAvailable()) {
                    FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestSources: %d %s %s",
                            response.responseStatus, builder.url, response.responseText))
                }
                // Unlike loadSources, the header is required here. If it is missing, `!!` throws,
                // the catch runs, and the final event has status 2 and an empty list.
                total = response.getHeaderValue("X-Total-Count")!!.toInt()
                val decksArray = JSONArray(response.responseText)
                decksModels = parser.parseDecks(decksArray)
            }
        } catch (e: Exception) {
            FdLog.e(SocialSubhandler.TAG, "Error in requestSources: ", e)
        } finally {
            eventBus.post(SocialDecksResultEvent(requestIdentity,
                    if (decksModels != null) 1 else 2,
                    event.collectionParameters,
                    decksModels ?: emptyList(),
                    total))
        }
    }

    /**
     * Sends the user's full deck list in one POST to "users/me/decks". Decks to keep and decks to
     * remove share one array and are told apart by a "delete" flag.
     */
    private fun updateDecksList(event: UpdateDecksListRequestEvent) {
        val requestIdentity = event.requestIdentity
        eventBus.post(SocialUpdateUserDecksResultEvent(requestIdentity, 0))
        var isSuccess = false
        val decks = JsonArray()
        var deck: JsonObject

        // Kept decks come first, then removed ones. For example, decks [A, B] and decksToRemove
        // [C] give [A(delete=false), B(delete=false), C(delete=true)].
        for (deckModel in event.decks) {
            deck = deckModel.toUserDeckJson()
            deck.addProperty("delete", false)
            decks.add(deck)
        }
        for (deckModel in event.decksToRemove) {
            deck = deckModel.toUserDeckJson()
            deck.addProperty("delete", true)
            decks.add(deck)
        }
        try {
            var builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .contentJson()
                    .forResource("users")
                    .forResource("me")
                    .forResource("decks")
                    .withJsonBody(decks)
                    .verb("POST")
            // The token is optional here, so the request is sent even without one. Only the
            // server's reply decides the outcome.
            if (!TextUtils.isEmpty(token)) {
                builder = builder.withUserToken(token)
            }
            val response = builder.execute()
            if (response.successWithContent()) {
                if (FdLog.isAvailable()) {
                    FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestUserDecks: %d %s %s",
                            response.responseStatus, builder.url, response.responseText))
                }
                // Success needs both a successful HTTP reply with content and a body whose
                // "success" field is true. Either one alone gives status 2.
                isSuccess = isSuccessResponse(response.responseText)
            }
        } catch (e: Exception) {
            FdLog.e(SocialSubhandler.TAG, "Error in requestSources: ", e)
        }
        eventBus.post(SocialUpdateUserDecksResultEvent(requestIdentity,
                if (isSuccess) 1 else 2))
    }

    /**
     * Reads "success" from a JSON object body and treats a missing field as false. A body that is
     * not an object throws JSONException, which the callers' catch turns into failure.
     */
    @Throws(JSONException::class)
    private fun isSuccessResponse(response: String): Boolean {
        val resultObject = JSONObject(response)
        return resultObject.optBoolean("success", false)
    }

    /**
     * Fetches the user's own decks with a GET on "users/me/decks". The total and list are sent on
     * a single final event.
     */
    private fun loadUserDecks(event: MyDecksRequestEvent) {
        val requestIdentity = event.requestIdentity
        eventBus.post(SocialUserDecksResultEvent(requestIdentity, 0))

        var usersDecks: List<UserDeckModel>? = null
        var totalCount = 0
        try {
            var builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .forResource("users")
                    .forResource("me")
                    .forResource("decks")
                    .verb("GET")
            if (!TextUtils.isEmpty(token)) {
                builder = builder.withUserToken(token)
            }
            val response = builder.execute()
            if (response.successWithContent()) {
                if (FdLog.isAvailable()) {
                    FdLog.d(SocialSubhandler.TAG, String.format(Locale.ENGLISH, "requestUserDecks: %d %s %s",
                            response.responseStatus, builder.url, response.responseText))
                }
                // A missing X-Total-Count header throws here as in loadDecks. The list stays null
                // and the result is status 2 with a null list.
                totalCount = response.getHeaderValue("X-Total-Count")!!.toInt()
                val recentObjects = JSONArray(response.responseText)
                usersDecks = parser.parseUserDecks(recentObjects)
            }
        } catch (e: Exception) {
            FdLog.e(SocialSubhandler.TAG, "Error in requestSources: ", e)
        }
        // A non-null list is passed as a new ArrayList copy of the parsed list. On failure the
        // list field is null, not empty.
        eventBus.post(SocialUserDecksResultEvent(requestIdentity,
                if (usersDecks == null) 2 else 1,
                null, usersDecks?.let { ArrayList(it) }, totalCount))
    }

    /**
     * Loads a source's content through loadBravebexSource. It turns any exception into status 2
     * instead of letting it escape the worker thread.
     */
    private fun loadSourceContent(event: BravebexSourceLoadingRequestEvent) {
        var resourcesList: List<ResourceModel>? = null
        // -1 marks an unknown total. It is what the status 0 event carries, and it remains when
        // the load throws.
        var total = -1
        eventBus.post(BravebexSourceLoadingResponseEvent(event.requestIdentity,
                0, emptyList(), total, event.source))
        try {
            val result = loadBravebexSource(token, event.source, networkConfig, fetcher)
            // Assigned only after a normal return, so a failed load never reports a partial total.
            total = result.first
            resourcesList = result.second
        } catch (e: Exception) {
            FdLog.e("PulseApiHandler", e)
        }
        eventBus.post(BravebexSourceLoadingResponseEvent(event.requestIdentity,
                if (resourcesList == null) 2 else 1,
                resourcesList ?: emptyList(), total, event.source))
    }

    /**
     * Posts the chosen categories to "users/me/onboarding_decks". Unlike the other workers it
     * posts no status 0 event, and it answers with SUCCESS or PERMANENT_ERROR.
     */
    private fun sendCategoryPreferences(event: SendUserCategoryPreferencesRequestEvent) {
        var isSuccess = false
        try {
            // The body becomes {"categories": [...]} in event order. For example, categories
            // "tech" and "sport" give {"categories":["tech","sport"]}.
            val categoriesArray = JsonArray(event.categories.size)
            for (category in event.categories) {
                categoriesArray.add(category)
            }
            val requestBody = JsonObject()
            requestBody.add("categories", categoriesArray)
            var builder = ApiRequestBuilder.create(networkConfig, fetcher)
                    .contentJson()
                    .forResource("users")
                    .forResource("me")
                    .forResource("onboarding_decks")
                    .verb("POST")
                    .withJsonBody(requestBody)
            // Same effect as the TextUtils.isEmpty checks elsewhere: a null or empty token leaves
            // the request unauthenticated.
            token?.let { token ->
                if (token.isNotEmpty()) {
                    builder = builder.withUserToken(token)
                }
            }

            val response = builder.execute()
            // Only the status code is checked; the reply body is ignored.
            isSuccess = response.successWithResponseStatus()
        } catch (e: Exception) {
            FdLog.e(SocialSubhandler.TAG, "Error in sending preferred categories: ", e)
        } finally {
            // Posted from finally, so the requester always gets exactly one response, and any
            // exception becomes PERMANENT_ERROR.
            eventBus.post(SendUserCategoryPreferencesResponseEvent(event, if (isSuccess) IResponseEvent.SUCCESS else IResponseEvent.PERMANENT_ERROR))
        }
    }

    companion object {
        /**
         * Loads a source's content and returns the total count paired with the parsed resources.
         * It lives in the companion object so callers without a handler instance can use it, given
         * a token, configuration and fetcher. Failures are thrown to the caller, not posted.
         */
        fun loadBravebexSource(token : String?, source : BravebexSourceModel, networkConfig: INetworkConfiguration, fetcher: IFetcher)
                : Pair<Int, List<ResourceModel>>{
            var resourcesList: List<ResourceModel> = ArrayList()
            var total = -1
            val contentRequest = source.contentRequest
            // A source with no content request gives (-1, empty list) without any network call.
            if (contentRequest != null) {
                // The endpoint is used as a resource path without its leading slash. For example,
                // "/feeds/top" becomes "feeds/top".
                val builder = ApiRequestBuilder.create(networkConfig, fetcher)
                        .forResource(contentRequest.endpoint.removePrefix("/"))
                        .withUserToken(token)
                        .verb("GET")
                // Plain query parameters are added as given. Composite ones follow, each turned
                // into one string value by the content request.
                for ((key, value) in contentRequest.plainQueryParams) {
                    builder.withOptionalParameter(key, value)
                }
                for (key in contentRequest.compositeQueryParams.keys) {
                    builder.withOptionalParameter(key, contentRequest.getStringifiedCompositeValue(key))
                }

                val response = builder.execute()
                // The header is read before the success check. A missing header keeps -1.
                total = response.getHeaderValue("X-Total-Count")?.toInt() ?: -1
                // The server time delta from the reply is passed to the parser alongside the body.
                if (response.successWithContent()) {
                    resourcesList = ResourceModelParser.parseResourceList(response.responseText, ServerTimeUtils.getServerTimeDelta(response))
                } else if (!response.successWithResponseStatus()) {
                    throw IOException("Source content request failed with status " + response.responseStatus)
                }
            }
            // Examples: a 200 with content and header "25" returns (25, parsed list). A success
            // status with no content and no header returns (-1, empty list).
            return Pair(total, resourcesList)
        }
    }
}
