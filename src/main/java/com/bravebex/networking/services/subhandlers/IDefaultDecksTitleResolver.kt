/*
 * Maps a deck id to a display title; the companion holds fixed English titles and descriptions for
 * the trending and friends decks.
 */
package com.bravebex.networking.services.subhandlers

interface IDefaultDecksTitleResolver {
    fun resolve(id: String): String

    companion object {
        const val DECK_TITLE_KEY_TRENDING = "Trending Everywhere"
        const val DECK_DESCRIPTION_KEY_TRENDING: String = "Based on views from all users"
        const val DECK_TITLE_KEY_FEED: String = "Popular with Your Friends"
        const val DECK_DESCRIPTION_KEY_FEED = "Based on views from friends"
    }
}
