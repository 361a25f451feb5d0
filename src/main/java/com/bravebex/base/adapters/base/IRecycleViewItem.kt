/*
 * Defines a header or footer row that builds and binds its own holder and reports a view type.
 */
package com.bravebex.base.adapters.base

import android.view.ViewGroup

interface IRecycleViewItem {

    fun createViewHolder(parent: ViewGroup): BaseRecyclerViewAdapter.BaseViewHolder

    fun bind(holder: BaseRecyclerViewAdapter.BaseViewHolder)

    val type: Short
        get() = 0

    companion object {
        var nextType: Short = 0
    }
}
