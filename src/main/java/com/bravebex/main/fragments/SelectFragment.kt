/*
 * Shows a one-column VR menu of filter choices, highlights the chosen one and passes its type to a
 * listener. SelectFragment sizes itself from items and builds an AbstractPageMenuControl. Its
 * adapter creates one FilterItemHolder per cell and binds the title, sprite and opacity of the
 * item at that position. A click on any part of a cell calls update, which marks that item current
 * and refreshes the menu, and then calls the listener. items must be set before init, because init
 * divides the height by items.size; an empty list gives 0f/0, so the cell size becomes NaN.
 */
package com.bravebex.main.fragments

import android.text.TextUtils

import com.bravebex.basevr.components.Sprite
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.SpriteControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl
import com.bravebex.basevr.framework.BravebexContext

class SelectFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    var items = listOf<FilterItem>()
    var listener: onSelectListener? = null
    private lateinit var menu: AbstractPageMenuControl<FilterItemHolder>

    enum class SelectType {
        REACTIONS, BOOKMARKS, LOG_HISTORY
    }

    interface onSelectListener {
        fun onSelect(type: SelectType)
    }

    override fun init() {
        super.init()
        // Each item gets 4 units of height. For example, 3 items make the fragment 5 × 12, each
        // cell 5 × 4 and the padding 0.8.
        setSize(5f, 4f * items.size)

        menu = AbstractPageMenuControl(bravebexContext)
        menu.setSize(width, height)
        // Rows equal the item count, so the cells split the whole height evenly.
        menu.setCellSize(width, height / items.size)
        menu.setItemPadding(height / items.size * 0.2f)
        menu.setAdapter(createAdapter())
        addControl(menu)
    }

    private fun createAdapter(): AbstractPageMenuControl.AbstractPageMenuAdapter<FilterItemHolder> {
        return object : AbstractPageMenuControl.AbstractPageMenuAdapter<FilterItemHolder> {
            override fun getCount(): Int {
                return items.size
            }

            override fun getRows(): Int {
                return items.size
            }

            override fun getColumns(): Int {
                return 1
            }

            override fun createControl(width: Float, height: Float): FilterItemHolder {
                val holder = FilterItemHolder(bravebexContext)
                // Fewer items make taller cells, so the text scales up. Five or more items keep a
                // scale of 1.
                holder.textScale = when (items.size) {
                    1 -> 2.5f
                    2 -> 1.25f
                    3 -> 1f
                    4 -> 0.9f
                    else -> 1f
                }
                holder.setSize(width, height)
                return holder
            }

            override fun showControl(holder: FilterItemHolder?, index: Int, target_x: Float, target_y: Float, direction: Int) {
                holder?.setPosition(target_x, target_y, 0f)
                holder?.alpha = 1.0f
            }

            override fun hideControl(holder: FilterItemHolder?, index: Int, target_x: Float, target_y: Float, direction: Int) {
                holder?.alpha = 0.0f
            }

            override fun unbindControl(holder: FilterItemHolder?) {
                holder?.setVisible(false)
            }

            override fun removeControl(holder: FilterItemHolder?) {

            }

            override fun bindControl(holder: FilterItemHolder?, position: Int, index: Int) {
                if (!TextUtils.isEmpty(items[position].spriteKey) && holder != null) {
                    holder.sprite = resourcesManager.getSprite(items[position].spriteKey)
                }
                // Here width and height are the fragment's own, not the cell's. The box widens by
                // 0.13 × width per character: with width 5, a 6-character title gets 3.9.
                holder?.textControl?.setSize(width * 0.13f * items[position].title.length, height * 0.065f)
                holder?.textControl?.text = items[position].title
                holder?.spriteControl?.sprite = if (!TextUtils.isEmpty(items[position].spriteKey)) holder?.sprite else null
                // A null sprite leaves the old texture on the mesh, so an item without a key hides it.
                holder?.spriteControl?.isVisible = !TextUtils.isEmpty(items[position].spriteKey)

                // The current item is drawn fully opaque and the others are dimmed to 0.7.
                if (items[position].current) {
                    holder?.background?.alpha = 1.0f
                    holder?.spriteControl?.alpha = 1.0f
                    holder?.textControl?.alpha = 1.0f
                } else {
                    holder?.background?.alpha = 0.7f
                    holder?.spriteControl?.alpha = 0.7f
                    holder?.textControl?.alpha = 0.7f
                }

                // The same handler goes on the sprite, the text and the background, so a click on
                // any of them selects the item. update runs first, so the highlight is refreshed
                // before the listener is told. The handler captures position, and a later bind
                // replaces it.
                holder?.spriteControl?.setOnClickListener(object: OnControlClick {
                    override fun click(control: Control) {
                        update(position)
                        listener?.onSelect(items[position].type)
                    }
                })

                holder?.textControl?.setOnClickListener(object: OnControlClick {
                    override fun click(control: Control) {
                        update(position)
                        listener?.onSelect(items[position].type)
                    }
                })

                holder?.background?.setOnClickListener(object: OnControlClick {
                    override fun click(control: Control) {
                        update(position)
                        listener?.onSelect(items[position].type)
                    }
                })
            }
        }
    }

    /**
     * At most one item ends up current. An index outside the list clears them all.
     */
    fun update(current: Int) {
        items.forEachIndexed { index: Int, filterItem: FilterItem ->
            filterItem.current = index == current
        }
        menu.notifyDataSetChanged()
    }

    /**
     * Repeats init's sizing for the new list, so it must run after init has created menu.
     */
    fun updateItems(items: List<FilterItem>) {
        this.items = items
        setSize(5f, 4f * items.size)
        invalidateSize()
        menu.setSize(width, height)
        menu.setCellSize(width, height / items.size)
        menu.setItemPadding(height / items.size * 0.2f)
        menu.notifyDataSetInvalidated()
    }

    /**
     * current is the only mutable flag, and update rewrites it on every item.
     */
    class FilterItem(val title: String, val spriteKey: String, var current: Boolean, val type: SelectType)

    class FilterItemHolder(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
        var textScale = 1.0f
        lateinit var textControl: TextboxControl
        lateinit var background: RectangleControl
        lateinit var spriteControl: SpriteControl
        /**
         * Holds the last sprite loaded for this holder, so it can be reused when the holder is
         * rebound.
         */
        lateinit var sprite: Sprite

        override fun init() {
            super.init()
            background = RectangleControl()
            background.setSize(width, height)
            background.setColor(0.12f, 0.12f, 0.12f)
            addControl(background)

            spriteControl = SpriteControl()
            spriteControl.setSize(height * 0.5f, height * 0.5f)
            // The sprite sits at 40% and the text at 75% of the cell height. Both are offset 0.1
            // in z from the background.
            spriteControl.setPosition(width * 0.5f, height * 0.4f, z - 0.1f)
            spriteControl.setPivot(0.5f, 0.5f)
            addControl(spriteControl)

            textControl = TextboxControl()
            textControl.scale = textScale
            textControl.setPosition(width * 0.5f, height * 0.75f, z - 0.1f)
            textControl.setPivot(0.5f, 0.5f)
            textControl.setGravityCenter()
            addControl(textControl)
        }
    }
}
