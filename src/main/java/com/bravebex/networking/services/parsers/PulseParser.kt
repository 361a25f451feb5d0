/*
 * Builds deck and user-deck models from server JSON. parseDeckWithoutSources reads the shared
 * fields and resolves the owner profile, reusing the signed-in profile from the auth provider when
 * the owner id matches; parseDeck and parseCreatedDeck then fill in sources, and parseUserDeck
 * copies a parsed deck into a UserDeckModel and swaps known default titles for resolver text.
 * Required keys use get accessors and throw JSONException when absent.
 */
package com.bravebex.networking.services.parsers

import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.services.models.DeckModel
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PulseParser(val tokenProvider: IAuthDataProvider,
             val resourceProvider: IDefaultDecksTitleResolver) {
    private val authParser: AuthParser = AuthParser()

    fun parseCreatedDeck(deckJson: JSONObject, initialDeck: DeckModel): UserDeckModel {
        val deck = parseDeckWithoutSources(deckJson)
        // Here sources are id strings; each is looked up in initialDeck and ids it lacks are
        // dropped, so the created deck only carries sources already known locally.
        val sourcesJson = deckJson.getJSONArray("sources")
        for (i in 0 until sourcesJson.length()) {
            sourcesJson.optString(i)?.let { sourceId ->
                initialDeck.sources[sourceId]?.let {
                    deck.sources[sourceId] = it
                }
            }
        }
        val type = deckJson.getString("type")

        return UserDeckModel(deck, type, true)
    }

    fun parseDeck(deckJson: JSONObject): DeckModel {
        val deck = parseDeckWithoutSources(deckJson)
        deckJson.optJSONArray("sources")?.let { sourcesJson ->
            for (source in SourceModelParser.parseSources(sourcesJson)) {
                deck.sources[source.id] = source
            }
        }
        return deck
    }

    fun parseDeckWithoutSources(deckJson: JSONObject): DeckModel {
        // A missing _id throws; every other field falls back to a default.
        val deckId = deckJson.getString("_id")
        val deck = DeckModel(deckId)
        deck.title = deckJson.optString("title", "")
        deck.categoryName = deckJson.optString("category", "")
        deck.referencesCount = deckJson.optInt("referencesCount", 0)
        deck.`public` = deckJson.optBoolean("public", false)
        deckJson.optJSONObject("approval")?.let { approvalJson ->
            val status = approvalJson.optString("status", DeckModel.STATUS_APPROVE_IDLE)
            deck.approvalStatus = status
        }
        deck.layout = deckJson.optString("layout", "grid")
        val referredDecks = deckJson.optJSONArray("referredDecks")
        if (referredDecks != null) {
            for (i in 0 until referredDecks.length()) {
                referredDecks.optString(i)?.let {
                    deck.referredDecks.add(it)
                }
            }
        }
        deckJson.optJSONObject("owner")?.let { ownerJson ->
            val myProfile = tokenProvider.provider
            // Matching the owner id to the signed-in profile reuses that profile object instead of
            // a parsed copy.
            if (myProfile != null && ownerJson.optString("_id") == myProfile.uid) {
                deck.profile = myProfile
            }
            if (deck.profile.uid.isEmpty()) {
                deck.profile = authParser.parseProfile(ownerJson)
            }
        }

        // Owner may also be a bare id string; then only the uid is set on a fresh profile.
        if (deck.profile.uid.isEmpty()) {
            deckJson.optString("owner", null)?.let {
                deck.profile = ProfileItem().also { profile -> profile.uid = it }
            }
        }
        return deck
    }

    @Throws(JSONException::class)
    fun parseDecks(decksJson: JSONArray): ArrayList<DeckModel> {
        // The 10 is only a starting capacity; one element that is not an object, or that fails to
        // parse, aborts the whole list.
        return ArrayList<DeckModel>(10).run {
            for (i in 0 until decksJson.length()) {
                add(parseDeck(decksJson.getJSONObject(i)))
            }
            ArrayList(this)
        }
    }

    fun parseUserDeck(deckJson: JSONObject): UserDeckModel {
        val deck = parseDeck(deckJson)
        val userDeck = UserDeckModel(deck.id, deckJson.getString("type"))
        // Decks without a show key count as enabled.
        userDeck.enabled = deckJson.optBoolean("show", true)
        userDeck.title = deck.title
        userDeck.categoryName = deck.categoryName
        userDeck.profile = deck.profile
        userDeck.referencesCount = deck.referencesCount
        userDeck.sources = deck.sources
        userDeck.referredDecks = deck.referredDecks
        userDeck.layout = deck.layout
        userDeck.`public` = deck.`public`
        userDeck.approvalStatus = deck.approvalStatus
        userDeck.description = deckJson.optString("description", "")

        // For user_default decks, the two known English titles and descriptions are replaced by
        // resolver output, e.g. Trending Everywhere becomes resolve("Trending Everywhere"); any
        // other text is kept.
        if (userDeck.type == "user_default") {
            userDeck.title = when (userDeck.title) {
                "Popular with Your Friends" -> resourceProvider.resolve("Popular with Your Friends")
                "Trending Everywhere" -> resourceProvider.resolve("Trending Everywhere")
                else -> userDeck.title
            }
            userDeck.description = when (userDeck.description) {
                "Based on views from friends" -> resourceProvider.resolve("Based on views from friends")
                "Based on views from all users" -> resourceProvider.resolve("Based on views from all users")
                else -> userDeck.description
            }
        }
        return userDeck
    }

    @Throws(JSONException::class)
    fun parseUserDecks(decksJsonArray: JSONArray): ArrayList<UserDeckModel> {
        // Same pattern as parseDecks: any failing element fails the whole list.
        return ArrayList<UserDeckModel>(10).run {
            for (i in 0 until decksJsonArray.length()) {
                add(parseUserDeck(decksJsonArray.getJSONObject(i)))
            }
            ArrayList(this)
        }
    }
}
