/*
 * Groups the items of a wrapped per-item adapter into pages of rows by columns, so the menu moves
 * through whole grids rather than single items. createControl builds one RectContainer holding
 * rows * columns children made by the wrapped adapter. Binding maps each slot to a flat position
 * and passes binding and unbinding on to the wrapped adapter. The lateinit adapter must be
 * assigned before getCount or createControl runs.
 */
package com.bravebex.main.fragments

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.fragments.AbstractAnimationMenu.AnimationMenuAdapter

class RectAdapter<TControl : Control>(val bravebexContext: BravebexContext) : AnimationMenuAdapter<RectContainer<TControl>> {
    lateinit var adapter: AnimationMenuAdapter<TControl>
    lateinit var menu: AbstractAnimationMenu<RectContainer<TControl>>
    var horizontalPadding: Float = 0f
    var verticalPadding: Float = 0f
    var rows: Int = 1
    var columns: Int = 1

    // Number of pages, each holding rows * columns items of the wrapped adapter
    override fun getCount() = (adapter.getCount() + rows * columns - 1) / (rows * columns)

    /**
     * Grid settings are copied into the container when it is created, so later changes here do not
     * reach containers that already exist. Each child starts at the full item size until
     * RectContainer.init resizes it to its cell.
     */
    override fun createControl(itemWidth: Float, itemHeight: Float) = RectContainer<TControl>(bravebexContext).apply {
        this.setSize(itemWidth, itemHeight)
        this.isVisible = false
        this.rows = this@RectAdapter.rows
        this.columns = this@RectAdapter.columns
        this.horizontalPadding = this@RectAdapter.horizontalPadding
        this.verticalPadding = this@RectAdapter.verticalPadding
        items = (1..(this.rows * this.columns)).map {
            adapter.createControl(itemWidth, itemHeight)
        }
    }

    override fun bindControl(control: RectContainer<TControl>, index: Int) {
        control.items.withIndex().forEach {
            // Example: page 1 of a 2x2 grid, slot 3 gives 1 * 4 + 3 = 7.
            val position = (index * rows * columns) + it.index
            // On the last page, slots past adapter.count are not bound and are hidden instead.
            it.value.isVisible = position >= 0 && adapter.getCount() > position
            if (position >= 0 && adapter.getCount() > position) {
                adapter.bindControl(it.value, position)
            }
        }
        control.isVisible = true
    }

    override fun unbindControl(control: RectContainer<TControl>, index: Int) {
        control.items.withIndex().forEach {
            val position = (index * rows * columns) + it.index
            // Uses the same range test as binding, so only slots that were bound get unbound.
            if (position >= 0 && adapter.getCount() > position) {
                adapter.unbindControl(it.value, position)
            }
        }
        control.isVisible = false
    }
}
