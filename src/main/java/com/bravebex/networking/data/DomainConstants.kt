/*
 * Holds the string tags for reactions and bookmarks, plus two arrays grouping the emotion tags;
 * like, dislike and the bookmark tag belong to neither array.
 */
package com.bravebex.networking.data

object DomainConstants {
    const val EMOTION_LOL_TAG = "lol"
    const val EMOTION_WOW_TAG = "wow"
    const val EMOTION_LOVE_TAG = "love"
    const val EMOTION_SCARY_TAG = "scary"
    const val EMOTION_CUTE_TAG = "cute"
    const val EMOTION_WIN_TAG = "win"
    const val EMOTION_WTF_TAG = "wtf"
    const val EMOTION_TRENDING_TAG = "trending"
    const val EMOTION_LIKE_TAG = "like"
    const val EMOTION_DISLIKE_TAG = "dislike"
    const val BOOKMARK_TAG = "save"
    @JvmField val EMOTIONS_TAGS = arrayOf(EMOTION_LOL_TAG, EMOTION_WOW_TAG, EMOTION_LOVE_TAG, EMOTION_SCARY_TAG, EMOTION_CUTE_TAG, EMOTION_WIN_TAG, EMOTION_WTF_TAG, EMOTION_TRENDING_TAG)
    /**
     * Same first seven tags in the same order, without trending.
     */
    val EMOTIONS_TAGS_WITHOUT_TRENDING = arrayOf(EMOTION_LOL_TAG, EMOTION_WOW_TAG, EMOTION_LOVE_TAG, EMOTION_SCARY_TAG, EMOTION_CUTE_TAG, EMOTION_WIN_TAG, EMOTION_WTF_TAG)
}
