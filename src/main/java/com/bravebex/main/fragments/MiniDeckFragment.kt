/*
 * Shows one deck as a small clickable tile: a background rectangle, a title drawn from an inflated
 * TextView and a counter of the deck's items. Assigning deckVR refreshes the title and the
 * counter, so a container can rebind one tile to different decks. Clicking the background or the
 * title opens the feed scene for a feed deck and a resources scene for any other deck. init builds
 * the controls and copies the title of a deck already assigned, because a title set before the
 * view is inflated is not applied.
 */
package com.bravebex.main.fragments

import android.graphics.Color
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.TextboxControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.models.DeckVRModel
import com.bravebex.main.scenes.FeedScene
import com.bravebex.main.scenes.ResourcesScene

class MiniDeckFragment(context: BravebexContext) : BaseDeckFragment(context), OnControlClick {
    private val background = RectangleControl()
    private val titleView = ViewControl(bravebexContext)
    private val newItemsCounter = TextboxControl()

    /**
     * Setting null clears the title to an empty string and resets the counter to 0 items.
     */
    override var deckVR: DeckVRModel? = null
        set(value) {
            field = value

            requestResources()

            // Skipped while the title view is not yet inflated; init applies the title later in
            // that case.
            titleView.view?.let {
                it as TextView
                it.text = value?.deck?.title ?: ""
            }
            titleView.invalidateView()

            onUpdateItems()
        }

    /**
     * Does nothing while no deck is bound; the target control is not checked, so the background
     * and the title act the same.
     */
    override fun click(target: Control?) {
        deckVR?.let { deck ->
            if (deck.deck.isFeedDeck) {
                sceneManager.show(FeedScene(bravebexContext))
            } else {
                // The deck is assigned before the scene is shown, so the scene has its deck when
                // it appears.
                val scene = ResourcesScene(bravebexContext)
                scene.deckVR = deck
                sceneManager.show(scene)
            }
        }
    }

    override fun init() {
        super.init()

        // For example, width 10 and height 5 give margins of 1 and 1. The title then sits at (1,
        // 1) with size 8 x 2, and the counter sits at (1, 3.5) with size 5 x 1.
        val horizontalMargins = width * 0.1f
        val verticalMargins = height / 5f

        ControlsBuilder.setBaseProperties(background, 0f, 0f, 0f, 0f, 0f, width, height)
        background.setColor(ContextCompat.getColor(resourcesManager.context, R.color.background_default))
        background.setAutoClick(true)
        // The negative sort index places the background apart from the title and the counter,
        // which are added without one.
        background.setSortIndex(-10)
        background.setAutoClick(true)
        background.setOnClickListener(this)
        addControl(background)

        ControlsBuilder.setBaseProperties(titleView, horizontalMargins, horizontalMargins, 0f, 0f, 0f,
            width - 2 * horizontalMargins, 2 * verticalMargins)
        ControlsBuilder.setBaseProperties(newItemsCounter, horizontalMargins, height / 2f + verticalMargins, 0f,
            0f, 0.5f, width / 2f, verticalMargins)

        titleView.setView(LayoutInflater.from(resourcesManager.context).inflate(R.layout.main_mini_deck_title, null))
        // Fixes the inflated view to the size given just above.
        titleView.setFixedSize(titleView.width, titleView.height)
        deckVR?.let { deckVR ->
            titleView.view?.let {
                (it as TextView).text = deckVR.deck.title
            }
        }
        titleView.setAutoClick(true)
        titleView.setOnClickListener(this)
        addControl(titleView)

        newItemsCounter.setTextColor(Color.WHITE)
        newItemsCounter.setBackgroundColor(Color.GRAY)
        newItemsCounter.setGravityCenter()
        newItemsCounter.setTextAutowidth(true)
        // Starts at zero until onUpdateItems writes the real count.
        newItemsCounter.setText("0 " + resourcesManager.context.getString(R.string.main_new_items_count))
        addControl(newItemsCounter)
    }

    /**
     * Shows the bound deck's item count followed by the localized label, or 0 when no deck or no
     * item list is bound.
     */
    override fun onUpdateItems() {
        newItemsCounter.setText("${deckVR?.items?.size ?: 0} " + resourcesManager.context.getString(R.string.main_new_items_count))
    }
}
