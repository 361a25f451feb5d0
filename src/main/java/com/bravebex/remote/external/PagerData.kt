/*
 * Paging parameters made of a number of items to skip and a count.
 */
package com.bravebex.remote.external

data class PagerData(
    val skip: Int,
    val count: Int
)
