/*
 * Defines a paged item list that can load more pages, refresh locally or remotely, report a status
 * code, and save its state to a Bundle.
 */
package com.bravebex.tools

import android.os.Bundle

interface IPaginationItemsHolder {
    val status: Int
    fun isEmpty(): Boolean
    fun clear()
    fun requestMore()
    fun updateLocal()
    fun updateRemote()
    fun updateLocalOrRequestIfEmpty()
    fun clearAndRequest()
    fun resetRequestMore()
    fun saveInstanceState(bundle: Bundle)
    fun restoreInstanceState(bundle: Bundle)
}
