/*
 * Lists the user's decks in two switchable menus over one shared deck list: a carousel of full
 * deck fragments and a menu of mini deck tiles. Both adapters read the same decks list, so the
 * list must be filled before the menus rebind items. On start the fragment registers on the event
 * bus and posts a decks request with a fresh id. The result handler filters and dedups the
 * returned decks into the list and then rebinds the menu now shown. The see-all button swaps the
 * two menus by fading their alpha, and the edit button posts an exit-from-VR event.
 */
package com.bravebex.main.fragments

import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.events.ShowExitFromVrEvent
import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.extensions.registerSafe
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.main.models.DeckVRModel
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.services.events.pulse.MyDecksRequestEvent
import com.bravebex.networking.services.events.SocialUserDecksResultEvent
import com.bravebex.networking.services.models.sources.BravebexSourceModel
import android.widget.TextView
import kotlin.math.PI

class MyDecksFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {

    /**
     * False shows the carousel and true shows the mini deck menu; the see-all click and the result
     * handler both read it.
     */
    var expanded = false
    val decksMenu = CircleAnimationMenu<DeckFragment>(bravebexContext)
    private val deckAdapter = DeckAdapter()

    val miniDecksMenu = CircleAnimationMenu<RectContainer<MiniDeckFragment>>(bravebexContext)
    /**
     * Wraps MiniDeckAdapter so the mini deck menu gets RectContainer items that hold
     * MiniDeckFragment tiles.
     */
    private val miniDeckAdapter: RectAdapter<MiniDeckFragment> = rectAdapter(bravebexContext, miniDecksMenu,
        MiniDeckAdapter(), 3, 3, 0.3f, 0.3f)

    private val seeAllButton = ViewControl(bravebexContext)
    private val editButton = ViewControl(bravebexContext)

    /**
     * Only grows: decks are added by id and never removed, so repeated results do not duplicate
     * entries.
     */
    val decks = mutableListOf<DeckVRModel>()

    override fun init() {
        super.init()

        this.setVisibilityChecking(false)

        val width = width
        val height = height

        // For example, width 20 and height 12 give a carousel at y 3 with size 20 x 6 and a mini
        // deck menu at (10, 5.4) with size 20 x 9. The buttons sit at x 6 and 14 and y 10.8, and
        // being 6 wide they leave a gap of 2 between them.
        ControlsBuilder.setBaseProperties(decksMenu, 0f, height / 4f, 0f, 0f, 0f, width, height / 2f)
        ControlsBuilder.setBaseProperties(miniDecksMenu, width / 2, 0.45f * height, 0f, 0.5f, 0.5f, width, height * 0.75f)
        ControlsBuilder.setBaseProperties(seeAllButton, width / 2 - 4, 0.90f * height, 0f, 0.5f, 0.5f, 6f, 1.5f)
        ControlsBuilder.setBaseProperties(editButton, width / 2 + 4, 0.90f * height, 0f, 0.5f, 0.5f, 6f, 1.5f)

        decksMenu.adapter = deckAdapter
        decksMenu.lowerParameterBound = -1
        decksMenu.upperParameterBound = 1
        decksMenu.anglePerItem = PI / 3
        addControl(decksMenu)

        miniDecksMenu.titleHeight = 2f
        miniDecksMenu.adapter = miniDeckAdapter
        miniDecksMenu.lowerParameterBound = -1
        miniDecksMenu.upperParameterBound = 1
        miniDecksMenu.anglePerItem = PI / 3
        // Starts hidden to match expanded being false.
        miniDecksMenu.alpha = 0f
        addControl(miniDecksMenu)

        seeAllButton.setLayoutId(R.layout.main_black_button)
        seeAllButton.setOnInflateListener { view ->
            view.setBackgroundResource(R.drawable.main_black_button)
            val title = view.findViewById<TextView>(R.id.black_button_title)
            title.text = resourcesManager.context.getString(R.string.main_decks_see_all_decks)
            seeAllButton.invalidateView()
        }
        seeAllButton.setFixedSize(seeAllButton.width, seeAllButton.height)
        // Each click flips expanded, fades the chosen menu in and the other out, and swaps the
        // button label.
        seeAllButton.setOnClickListener {
            expanded = !expanded
            if (expanded) {
                miniDecksMenu.setTargetAlpha(1f)
                decksMenu.setTargetAlpha(0f)
                // Rebinds every index of the menu being shown, so it reflects decks that arrived
                // while it was hidden.
                decks.forEachIndexed { index, _ ->
                    miniDecksMenu.updateItem(index)
                }
                seeAllButton.view.findViewById<TextView>(R.id.black_button_title)?.apply {
                    this.text = resourcesManager.context.getString(R.string.main_decks_expand_decks)
                }
                seeAllButton.invalidateView()
            } else {
                miniDecksMenu.setTargetAlpha(0f)
                decksMenu.setTargetAlpha(1f)
                decks.forEachIndexed { index, _ ->
                    decksMenu.updateItem(index)
                }
                seeAllButton.view.findViewById<TextView>(R.id.black_button_title)?.apply {
                    this.text = resourcesManager.context.getString(R.string.main_decks_see_all_decks)
                }
                seeAllButton.invalidateView()
            }
        }
        addControl(seeAllButton)

        editButton.setLayoutId(R.layout.main_black_button)
        editButton.setOnInflateListener { view ->
            view.setBackgroundResource(R.drawable.main_black_button)
            view.findViewById<TextView>(R.id.black_button_title).text = resourcesManager.context.getString(R.string.main_decks_edit_deck)
            editButton.invalidateView()
        }
        editButton.setFixedSize(editButton.width, editButton.height)
        editButton.setOnClickListener {
            // The edit action only posts this event; it does not change local state.
            eventBus.post(ShowExitFromVrEvent(1004))
        }
        addControl(editButton)
    }

    /**
     * Runs one delivery at a time on this instance, so the check for an existing deck and the add
     * do not interleave.
     */
    @Synchronized
    fun onEvent(event: SocialUserDecksResultEvent) {
        // Results with any other status, or with a null deck list, leave the list and the menus
        // unchanged.
        if (event.status == 1) {
            event.decks?.forEach {
                // custom decks without Bravebex sources and feed decks are shown
                val scrollDeck = (it.type == "custom" && it.sources.values.none { it is BravebexSourceModel }) ||
                        it.isFeedDeck
                if (scrollDeck) {
                    // A deck already in the list, matched by id, is skipped, so a repeated result
                    // only rebinds existing items.
                    if (decks.none { deck -> deck.deck.id == it.id }) {
                        decks.add(DeckVRModel(it))
                    }
                }
            }
            // Only the visible menu is rebound; the hidden one is rebound by the see-all click
            // when it is shown.
            if (expanded) {
                decks.forEachIndexed { index, _ ->
                    miniDecksMenu.updateItem(index)
                }
            } else {
                decks.forEachIndexed { index, _ ->
                    decksMenu.updateItem(index)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        eventBus.registerSafe(this)

        sceneManager.skybox = resourcesManager.currentSkybox

        // Each request gets a new id from the shared atomic counter.
        val requestId = NetworkingConstants.nextId.incrementAndGet()
        eventBus.post(MyDecksRequestEvent(requestId))
    }

    override fun onStop() {
        // Unregisters before super.onStop, so no result is handled once stopping begins.
        eventBus.unregisterSafe(this)

        super.onStop()
    }

    /**
     * Binds full deck fragments to indices of the shared decks list for the carousel.
     */
    inner class DeckAdapter : AbstractAnimationMenu.AnimationMenuAdapter<DeckFragment> {
        override fun getCount() = decks.size

        override fun createControl(width: Float, height: Float): DeckFragment {
            return DeckFragment(bravebexContext).apply {
                this.setPivot(0.5f, 0.5f)
                this.setSize(width, height)
                // New controls stay hidden until bindControl gives them a deck.
                this.setVisible(false)
            }
        }

        override fun bindControl(
            control: DeckFragment,
            index: Int
        ) {
            // An index outside the list returns early and leaves the control hidden and unbound.
            if (index < 0 || decks.size <= index) return
            control.deckVR = decks[index]
            control.setVisible(true)
        }

        override fun unbindControl(
            control: DeckFragment,
            index: Int
        ) {
            // Clearing deckVR unbinds the control, so a reused control shows no stale deck.
            control.deckVR = null
            control.setVisible(false)
        }
    }

    /**
     * Does the same binding as DeckAdapter, but for mini deck tiles.
     */
    inner class MiniDeckAdapter : AbstractAnimationMenu.AnimationMenuAdapter<MiniDeckFragment> {
        override fun getCount() = decks.size

        override fun createControl(width: Float, height: Float): MiniDeckFragment {
            return MiniDeckFragment(bravebexContext).apply {
                this.setPivot(0.5f, 0.5f)
                this.setSize(width, height)
                this.setVisible(false)
            }
        }

        override fun bindControl(
            control: MiniDeckFragment,
            index: Int
        ) {
            if (index < 0 || decks.size <= index) return
            control.deckVR = decks[index]
            control.setVisible(true)
        }

        override fun unbindControl(
            control: MiniDeckFragment,
            index: Int
        ) {
            // Setting null through MiniDeckFragment's setter also blanks the title and resets the
            // counter to 0.
            control.deckVR = null
            control.setVisible(false)
        }
    }
}
