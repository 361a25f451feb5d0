/*
 * Maps four fixed English deck ids to localized string resources; any other id comes back
 * unchanged as its own title.
 */
package com.bravebex.configs

import android.content.Context

import com.bravebex.networking.services.subhandlers.IDefaultDecksTitleResolver

import `in`.bravebex.shell.R

class DeckTitleResolver(val context: Context) : IDefaultDecksTitleResolver {

    /**
     * Matching is exact and case-sensitive, so "trending everywhere" falls to the else branch and
     * is returned as given.
     */
    override fun resolve(id: String): String =
            when (id) {
                "Based on views from friends" -> context.getString(R.string.shell_feed_deck_description)
                "Based on views from all users" -> context.getString(R.string.shell_trending_deck_description)
                "Popular with Your Friends" -> context.getString(R.string.shell_feed_deck_title)
                "Trending Everywhere" -> context.getString(R.string.shell_trending_deck_title)
                else -> id
            }

}
