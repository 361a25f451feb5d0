/*
 * Lays out a deck's resources as a circular carousel of 3×3 tile panels. Setting deckVR splits the
 * items into Panel objects: seven per full panel, with two tiles spanning two rows, and any
 * remainder on a simple one-cell-per-item panel. Each Panel computes tile offsets once, from the
 * shared random source. The menu's adapter hands panels to PanelFragment controls, which size and
 * place up to nine ResourceFragments from those offsets. onStart asks the menu to refresh every
 * panel index.
 */
package com.bravebex.main.scenes

import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.fragments.AbstractAnimationMenu
import com.bravebex.main.fragments.CircleAnimationMenu
import com.bravebex.main.fragments.ResourceFragment
import com.bravebex.main.models.DeckVRModel
import com.bravebex.networking.pulse.services.data.ResourceModel
import java.util.Random

class ResourcesScene(bravebexContext: BravebexContext)
    : BaseResourcesScene(bravebexContext) {
    private val columns = 3
    private val rows = 3
    private val menu = CircleAnimationMenu<PanelFragment>(bravebexContext)
    private val tileWidth = 8f
    private val tileHeight = 4.5f
    private val spacing = 0.1f
    /**
     * Rebuilt from scratch on every deckVR assignment; the adapter reads its size and entries
     * directly.
     */
    private val panels = ArrayList<ResourcesScene.Panel>()

    var deckVR: DeckVRModel? = null
        set(value) {
            field = value
            startCurrentDialogue()
        }

    // Every full group of seven resources gets a panel with two double tiles; the rest goes onto a simple panel.
    private fun startCurrentDialogue() {
        // A null deck yields no panels at all.
        val resources = deckVR?.items ?: emptyList()
        panels.clear()

        (0 until resources.size / 7)
                .forEach {
                    panels.add(Panel(resources.subList(it * 7, (it + 1) * 7), false))
                }

        // Start of the leftover items, e.g. 17 items gives two full panels (0–6, 7–13), c = 14,
        // and a simple panel holding the last 3.
        val c = resources.size / 7 * 7
        if (c < resources.size) {
            panels.add(Panel(resources.subList(c, resources.size), true))
        }
    }

    private fun createAdapter(): AbstractAnimationMenu.AnimationMenuAdapter<PanelFragment> {
        return object : AbstractAnimationMenu.AnimationMenuAdapter<PanelFragment> {
            override fun getCount(): Int {
                return panels.size
            }

            /**
             * Indices outside the current panel list are ignored, leaving the control hidden.
             */
            override fun bindControl(control: PanelFragment, index: Int) {
                val count = getCount()
                if (index in 0 until count) {
                    control.panel = panels[index]
                    control.isVisible = true
                }
            }

            override fun createControl(width: Float, height: Float): PanelFragment {
                return PanelFragment(bravebexContext)
                        .apply {
                            setWidth(width)
                            setHeight(height)
                            setPivot(0f, 0f)
                            // Controls stay hidden until bindControl gives them a panel.
                            isVisible = false
                        }
            }

            override fun unbindControl(control: PanelFragment, index: Int) = control.run { isVisible = false }
        }
    }

    /**
     * Offsets are fixed at construction, so a panel keeps its random layout until panels is
     * rebuilt.
     */
    inner class Panel(resourceModels: List<ResourceModel>, var simpleTile: Boolean) {
        val resourcesInfo: MutableList<ResourceInfo> = ArrayList()

        init {
            (resourceModels.indices).forEach {
                resourcesInfo.add(ResourceInfo(resourceModels[it]))
            }

            // A simple panel has fewer than seven items, so gridOffsets (nine cells) always has a
            // cell for each.
            if (simpleTile) {
                resourcesInfo.forEachIndexed { index, resourceInfo ->
                    resourceInfo.x = tileWidth * gridOffsets[index].first
                    resourceInfo.y = tileHeight * gridOffsets[index].second
                }
            } else {
                resourcesInfo[0].isDouble = true
                resourcesInfo[1].isDouble = true
                // Shuffles the shared companion list in place, so the two double tiles always sit
                // in different columns.
                signs.shuffle()
                // nextInt(2) is 0 or 1, so each double tile starts in row 0 or -1 and also covers
                // the row below it.
                val starts = listOf(signs[0] to -random.nextInt(2), signs[1] to -random.nextInt(2))
                // Leave out the cells covered by the two double tiles.
                val remains = gridOffsets
                        .filter { !starts.contains(it) && !starts.contains(it.first to (it.second - 1)) }
                // Two starts plus five free cells give exactly seven offsets. E.g. starts (1,0)
                // and (-1,-1) remove (1,0), (1,1), (-1,-1) and (-1,0).
                val offsets = starts + remains
                offsets
                        .forEachIndexed { i, it ->
                            resourcesInfo[i].x = tileWidth * it.first
                            resourcesInfo[i].y = tileHeight * it.second
                        }
            }
        }
    }

    class ResourceInfo(var resource: ResourceModel) {
        var isDouble: Boolean = false
        var x: Float = 0f
        var y: Float = 0f
    }

    inner class PanelFragment(context: BravebexContext) : FrameLayout(bravebexContext) {
        /**
         * Nine fragments are created up front; those beyond the panel's item count are hidden.
         */
        val items = (0 until columns * rows).map { ResourceFragment(context) }
        var panel: Panel? = null
            set(value) {
                field = value
                // Assigning null only clears the field and leaves the fragments as they were.
                value ?: return
                val w = width
                val h = height
                items.forEachIndexed { index, resourceFragment ->
                    if (index < value.resourcesInfo.size) {
                        val info = value.resourcesInfo[index]
                        resourceFragment.apply {
                            isVisible = true
                            resource = info.resource
                            double = info.isDouble
                            setPivot(0.5f, 0.5f)
                            if (info.isDouble) {
                                // A double tile is shifted down half a tile so its centre sits
                                // between its two rows.
                                setPosition(w / 2 + info.x + spacing, h / 2 + info.y + tileHeight / 2 + spacing, 0f)
                                setSize(tileWidth - spacing * 2, 2 * tileHeight - spacing * 2)
                            } else {
                                setPosition(w / 2 + info.x + spacing, h / 2 + info.y + spacing, 0f)
                                setSize(tileWidth - spacing * 2, tileHeight - spacing * 2)
                            }
                        }
                    } else {
                        resourceFragment.isVisible = false
                    }
                }
            }

        override fun init() {
            super.init()
            items.forEach { addControl(it) }
        }
    }

    override fun onCreate() {
        super.onCreate()

        rangeY = 2 * Math.PI.toFloat()
        menu
                .apply {
                    // Menu size is 3×8 + 2×0.1 = 24.2 by 3×4.5 + 2×0.1 = 13.7.
                    ControlsBuilder.setBaseProperties(this, 0f, 0f, 0f, 0.5f, 0.5f,
                            tileWidth * columns + spacing * (columns - 1), tileHeight * rows + spacing * (rows - 1))
                    adapter = createAdapter()
                    lowerParameterBound = -1
                    upperParameterBound = 1
                    // The title is read only here, so a deck set after onCreate does not change
                    // it.
                    val desk = deckVR?.deck
                    title = desk?.title ?: ""
                    anglePerItem = (Math.PI / 3)
                    this@ResourcesScene.addControl(this)
                }
    }

    override fun onStart() {
        super.onStart()

        (0 until panels.size)
                .forEach {
                    menu.updateItem(it)
                }
    }

    companion object {
        private val random = Random()
        /**
         * Shared and mutated by every panel with double tiles.
         */
        private val signs = mutableListOf(-1, 0, 1)
        private val gridOffsets = listOf(-1 to -1, -1 to 0, -1 to 1, 0 to -1, 0 to 0, 0 to 1, 1 to -1, 1 to 0, 1 to 1)
    }
}
