/*
 * Builds a configured RectAdapter and defines the grid container it fills. RectContainer places
 * its items as a rows-by-columns grid inside its own width and height when init runs. It reads
 * rows, columns, padding and items at that point, so these must already be set;
 * RectAdapter.createControl sets them.
 */
package com.bravebex.main.fragments

import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.fragments.AbstractAnimationMenu.AnimationMenuAdapter

/**
 * With the default arguments this builds a 2x2 grid with no padding.
 */
fun <TControl : Control> rectAdapter(
    bravebexContext: BravebexContext,
    menu: AbstractAnimationMenu<RectContainer<TControl>>,
    adapter: AnimationMenuAdapter<TControl>,
    rows: Int = 2,
    columns: Int = 2,
    horizontalPadding: Float = 0f,
    verticalPadding: Float = 0f
) = RectAdapter<TControl>(bravebexContext).apply {
    this.menu = menu
    this.adapter = adapter
    this.rows = rows
    this.columns = columns
    this.horizontalPadding = horizontalPadding
    this.verticalPadding = verticalPadding
}

class RectContainer<T: Control>(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    var rows: Int = 1
    var columns: Int = 1
    var horizontalPadding: Float = 0f
    var verticalPadding: Float = 0f

    var items: List<T> = listOf()

    override fun init() {
        items.withIndex().forEach {
            // Each item is placed at the centre of its cell, matching the 0.5 pivot set below.
            // Example: width 300 with 3 columns, index 4 is column 1, so x = 1.5 * 300 / 3 = 150.
            it.value.setPosition(
                ((it.index % columns + 0.5f) * width) / columns,
                ((it.index / columns + 0.5f) * height) / rows,
                0f
            )
            // Padding is taken off both sides of the cell, so a 100-wide cell with
            // horizontalPadding 5 gives a 90-wide item.
            it.value.setSize(width / columns - 2 * horizontalPadding, height / rows - 2 * verticalPadding)
            it.value.setSortIndex(sortIndex)
            it.value.setPivot(0.5f, .5f)
            it.value.setAlpha(1f)
            addControl(it.value)
        }
    }
}
