/*
 * Builds a deck card that shows the deck's title, a new-items count, an enter button and a paged
 * grid of resource previews, with arrow buttons and page dots to move between pages. Assigning
 * deckVR updates the title and calls onUpdateItems. That call trims the deck's items to at most
 * four pages of four, sets the count text and the dot count, and assigns items; the items setter
 * then asks the menu to refresh each affected page. The menu's adapter binds ResourceFragment
 * controls to entries of items by index. The arrows step the menu's targetParameter and copy it
 * into pageDots.index.
 */
package com.bravebex.main.fragments

import android.graphics.Color
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.PageDotsControl
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.models.DeckVRModel
import com.bravebex.main.scenes.FeedScene
import com.bravebex.main.scenes.ResourcesScene
import com.bravebex.networking.pulse.services.data.ResourceModel
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DeckFragment(bravebexContext: BravebexContext) : BaseDeckFragment(bravebexContext) {

    /**
     * The title is written only if titleView already has an inflated view, which is not the case
     * before init runs; init copies the title itself for a model assigned earlier. onUpdateItems
     * runs last, on every assignment, including null.
     */
    override var deckVR: DeckVRModel? = null
        set(value) {
            field = value
            requestResources()
            titleView.view?.let {
                (it as TextView).text = value?.deck?.title ?: ""
            }
            titleView.invalidateView()
            onUpdateItems()
        }

    private val menu = createMenu()
    private val itemsCountText = TextboxControl()
    private val titleView = ViewControl(bravebexContext)
    private val pageDots: PageDotsControl = PageDotsControl()
    /**
     * One page holds columnCount * rowCount = 4 items, so maxPages caps the grid at 16 items.
     */
    private val columnCount = 2
    private val rowCount = 2
    private val maxPages = 4

    /**
     * Example: if the deck had 4 pages and now holds 10 items, pages 0, 1 and 2 are refreshed from
     * indexes 0, 4 and 8, and the loop below refreshes page 3. This works because onUpdateItems
     * assigns items before it updates pageDots.count.
     */
    var items: List<ResourceModel> = ArrayList()
        set(items) {
            field = items
            // refresh the menu item that holds each page
            items.forEachIndexed { index, _ ->
                if (index % (columnCount * rowCount) == 0) {
                    menu.updateItem(index / (columnCount * rowCount))
                }
            }
            // and the pages that only the previous list filled, which pageDots still counts here
            for (page in (items.size + columnCount * rowCount - 1) / (columnCount * rowCount) until pageDots.count) {
                menu.updateItem(page)
            }
        }

    override fun init() {
        super.init()

        val background = RectangleControl()
        val leftButton = ButtonControl()
        val rightButton = ButtonControl()
        val enterButton = ViewControl(bravebexContext)

        // Local copies keep the fragment's size reachable inside the with blocks below, because a
        // local variable takes precedence over the child control's own width and height members
        // there; this.width is used where the child's size is meant.
        val width = width
        val height = height
        val titleMargin = width * 0.02f

        ControlsBuilder.setBaseProperties(
            background,
            0f,
            0f,
            0f,
            0f,
            0f,
            width,
            height
        )

        ControlsBuilder.setBaseProperties(
            pageDots,
            width / 6f,
            height * 0.6f,
            0f,
            0.5f,
            0.5f,
            width / 3f - 0.2f * width,
            0.05f * height
        )

        // The right arrow sits 0.05 * width in from the right edge of the left third, mirroring
        // the left arrow's 0.05 * width offset from the left edge.
        ControlsBuilder.setBaseProperties(
            rightButton,
            width / 3f - 0.05f * width,
            height * 0.6f,
            0f,
            0.5f,
            0.5f,
            1.0f,
            1.0f
        )

        ControlsBuilder.setBaseProperties(
            leftButton,
            width * 0.05f,
            height * 0.6f,
            0f,
            0.5f,
            0.5f,
            1.0f,
            1.0f
        )

        ControlsBuilder.setBaseProperties(
            titleView,
            titleMargin,
            titleMargin,
            0f,
            0f,
            0f,
            width / 3f - 2 * titleMargin,
            height / 4f
        )

        // The count text is placed one margin below the title, whose top is one margin down and
        // whose height is height / 4.
        ControlsBuilder.setBaseProperties(
            itemsCountText,
            titleMargin,
            titleMargin * 2 + 0.25f * height,
            0f,
            0f,
            0f,
            width / 9f,
            height / 10f
        )

        ControlsBuilder.setBaseProperties(
            enterButton,
            titleMargin,
            height - titleMargin,
            0f,
            0f,
            1f,
            width / 3f - 2 * titleMargin,
            height / 6f
        )

        ControlsBuilder.setBaseProperties(
            menu,
            2 * width / 3f,
            height / 2f,
            0f,
            0.5f,
            0.5f,
            width * 2f / 3f,
            height
        )

        background.setColor(ContextCompat.getColor(resourcesManager.context, R.color.background_default))
        background.setAutoClick(false)
        background.setSortIndex(-10)
        addControl(background)

        with(menu) {
            lowerParameterBound = -1
            upperParameterBound = 1
            // Each page is a RectContainer laid out as a columnCount by rowCount grid, with
            // spacing of one fiftieth of the menu's width.
            adapter = rectAdapter<ResourceFragment>(
                bravebexContext,
                this,
                createAdapter(),
                columnCount,
                rowCount,
                this.width / 50f,
                this.width / 50f
            )
            this@DeckFragment.addControl(this)
        }


        with(pageDots) {
            setActiveSprite(resourcesManager.getSprite("dot_active"))
            setNormalSprite(resourcesManager.getSprite("dot_inactive"))
            setSpace(width / 60f)
            setSpriteSize(width / 60f)
            index = 0
            addControl(this)
        }

        with(leftButton) {
            setNormalSprite(resourcesManager.getSprite("arrow_left_normal"))
            setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"))
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    // The step is applied without clamping here; the same value is copied into
                    // pageDots.index so the dots follow the menu.
                    menu.targetParameter = menu.targetParameter - 1
                    pageDots.index = menu.targetParameter
                }
            })

            addControl(this)
        }

        with(rightButton) {
            setNormalSprite(resourcesManager.getSprite("arrow_right_normal"))
            setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"))
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    menu.targetParameter = menu.targetParameter + 1
                    pageDots.index = menu.targetParameter
                }
            })
            addControl(this)
        }

        with(titleView) {
            view = LayoutInflater.from(resourcesManager.context).inflate(R.layout.main_deck_title, null)
            setFixedSize(this.width, this.height)
            // Covers a deckVR assigned before init, when the setter found no inflated view to
            // write the title into.
            deckVR?.let { model ->
                view?.let {
                    (it as TextView).text = model.deck.title
                }
            }
            addControl(this)
        }

        with(itemsCountText) {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.GRAY)
            setGravityCenter()
            setTextAutowidth(true)
            text = "0 ${resourcesManager.context.getString(R.string.main_new_items_count)}"
            addControl(this)
        }

        with(enterButton as ViewControl) {
            setLayoutId(R.layout.main_enter_deck)
            setOnInflateListener(object : ViewControl.OnViewInflateListener {
                // The view is invalidated after its background changes so the control shows the
                // new background.
                override fun OnViewInflated(view: View) {
                    view.setBackgroundResource(R.drawable.main_enter_deck)
                    enterButton.invalidateView()
                }
            })

            setFixedSize(this.width, this.height)

            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    // With no deckVR the click does nothing. A feed deck opens FeedScene without
                    // the model, and any other deck hands its model to a new ResourcesScene.
                    deckVR?.let {
                        if (it.deck.isFeedDeck) {
                            sceneManager.show(FeedScene(bravebexContext))
                        } else {
                            val scene = ResourcesScene(bravebexContext)
                            scene.deckVR = it
                            sceneManager.show(scene)
                        }
                    }

                }
            })

            addControl(this)
        }

    }

    private fun createMenu(): AbstractAnimationMenu<RectContainer<ResourceFragment>> {
        return object : AbstractAnimationMenu<RectContainer<ResourceFragment>>(bravebexContext) {
            override fun onUpdateGeometryPropeties(
                control: RectContainer<ResourceFragment>,
                parameter: Float
            ) {
                // A page's alpha falls off with distance from parameter 0: p = 0 gives 1, p = 0.25
                // gives 0.5, and |p| >= 0.5 gives 0, so only pages near the centre are visible.
                control.alpha = max(0f, 1 - abs(parameter) * 2)
            }

        }
    }

    private fun createAdapter(): AbstractAnimationMenu.AnimationMenuAdapter<ResourceFragment> {
        return object : AbstractAnimationMenu.AnimationMenuAdapter<ResourceFragment> {
            override fun getCount(): Int = items.size

            override fun bindControl(control: ResourceFragment, index: Int) {
                val itemsCount = items.size
                // Slots beyond the list are hidden; with 10 items, the last page's slots 10 and 11
                // stay invisible.
                if (index < 0 || itemsCount <= index) {
                    control.isVisible = false
                } else {
                    val item = control.resource
                    val entry = items[index]
                    // The resource is reassigned only when the id differs, so rebinding the same
                    // entry leaves the control's current resource in place.
                    if (item?.id != entry.id) {
                        control.resource = entry
                    }
                    control.isVisible = true
                }
            }

            override fun createControl(
                itemWidth: Float,
                itemHeight: Float
            ): ResourceFragment {
                val control = ResourceFragment(bravebexContext)
                // New controls start hidden and become visible only once bindControl gives them an
                // entry.
                control.isVisible = false
                return control
            }

            override fun unbindControl(control: ResourceFragment, index: Int) {
                control.isVisible = false
            }
        }
    }

    /**
     * Example: with 18 deck items, items holds the first 16, the text shows 18, and pageDots.count
     * is min(4, 21 / 4 = 5) = 4. With no deckVR, the list is emptied and the count and dots reset
     * to zero.
     */
    override fun onUpdateItems() {
        deckVR?.let {
            items = it.items.subList(0, min(maxPages * columnCount * rowCount, it.items.size))
            itemsCountText.text = "${it.items.size} ${resourcesManager.context.getString(R.string.main_new_items_count)}"
            pageDots.count = min(
                maxPages,
                (it.items.size + columnCount * rowCount - 1) / (columnCount * rowCount)
            )
        } ?: run {
            items = ArrayList()
            itemsCountText.text = "0 ${resourcesManager.context.getString(R.string.main_new_items_count)}"
            pageDots.count = 0
        }
    }

}
