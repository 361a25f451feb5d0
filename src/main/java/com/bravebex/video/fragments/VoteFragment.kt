/*
 * Shows a vote widget made of a score text panel and like and dislike buttons stacked in one
 * frame. init builds the panel and both buttons, then draws sprites and text from two pieces of
 * state: score and reaction. A button click first checks the sticky AuthenticatedEvent for vote
 * permission. If allowed, it toggles reaction, redraws the sprites and passes the new and old
 * reaction to the listener, leaving score unchanged. setReaction and setScore are the calls that
 * move the score and redraw it.
 */
package com.bravebex.video.fragments

import android.view.LayoutInflater
import android.widget.TextView
import com.bravebex.basevr.controls.ButtonControl
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.video.R

class VoteFragment(bravebexContext: BravebexContext): FrameLayout(bravebexContext) {
    companion object {
        /**
         * Ids given to createButton and stored as each button's uid; the click handler compares
         * against them to tell which button fired.
         */
        private val likeButtonId = 91
        private val dislikeButtonId = 92
    }

    private var scoreControl: ViewControl? = null
    private var likeButton: ButtonControl? = null
    private var dislikeButton: ButtonControl? = null

    /**
     * Shown as a number only while above zero; zero or a negative value falls back to the
     * empty-score string.
     */
    private var score = 0
    /**
     * Empty means no vote, and "like" and "dislike" are the two button states. Any other value is
     * treated as a custom reaction by updateButtonSprites and counts as +1 in setReaction.
     */
    private var reaction = ""

    /**
     * Notified only after a permitted click, with the new and the previous reaction.
     */
    var listener: Listener? = null

    /**
     * Returns the text for the score label: 4 gives "4", while 0 or -2 give the empty-score string
     * resource.
     */
    private fun checkVisibility() =
            if (score > 0) {
                score.toString()
            } else {
                resourcesManager.context.getString(R.string.video_score_empty)
            }

    /**
     * Picks the normal sprites from reaction; the hover sprites are the same for every named
     * reaction, so only the resting look marks the selection.
     */
    private fun updateButtonSprites() {
        when (reaction) {
            "" -> {
                likeButton?.setActiveSprite(resourcesManager.getSprite("upvote_hover"))
                likeButton?.setNormalSprite(resourcesManager.getSprite("upvote"))
                dislikeButton?.setActiveSprite(resourcesManager.getSprite("downvote_hover"))
                dislikeButton?.setNormalSprite(resourcesManager.getSprite("downvote"))
            }

            "like" -> {
                likeButton?.setActiveSprite(resourcesManager.getSprite("upvote_hover"))
                likeButton?.setNormalSprite(resourcesManager.getSprite("upvote_active"))
                dislikeButton?.setActiveSprite(resourcesManager.getSprite("downvote_hover"))
                dislikeButton?.setNormalSprite(resourcesManager.getSprite("downvote_unselected"))
            }

            "dislike" -> {
                likeButton?.setActiveSprite(resourcesManager.getSprite("upvote_hover"))
                likeButton?.setNormalSprite(resourcesManager.getSprite("upvote_unselected"))
                dislikeButton?.setActiveSprite(resourcesManager.getSprite("downvote_hover"))
                dislikeButton?.setNormalSprite(resourcesManager.getSprite("downvote_active"))
            }

            else -> {
                val sprite = resourcesManager.getSprite("${reaction}_active")
                likeButton?.setActiveSprite(sprite)
                likeButton?.setNormalSprite(sprite)
                dislikeButton?.setActiveSprite(resourcesManager.getSprite("downvote_hover"))
                dislikeButton?.setNormalSprite(resourcesManager.getSprite("downvote_unselected"))
            }
        }
    }

    /**
     * Writes the score text into the inflated layout's textView, if one is found, then invalidates
     * so the panel redraws.
     */
    private fun updateScoreView() {
        (scoreControl?.findViewById(R.id.textView) as? TextView)?.text = checkVisibility()
        scoreControl?.invalidateView()
    }

    private fun createButton(
        left: Float,
        top: Float,
        iconNormal: String,
        iconActive: String,
        id: Int
    ): ButtonControl {
        // Kept as a local so that inside apply, where ButtonControl is the receiver, the name
        // resolves to this fragment's manager; in Kotlin a local takes precedence over a receiver
        // member of the same name.
        val resourcesManager = resourcesManager
        return ButtonControl().apply {
            uid = id.toLong()
            setPivot(0.5f, 0.5f)
            setPosition(left, top, 0.0f)
            setSize(1.3f, 1.3f)

            // A blank icon name skips that sprite and leaves the button's default in place.
            if (iconNormal.isNotBlank()) {
                setNormalSprite(resourcesManager.getSprite(iconNormal))
            }

            if (iconActive.isNotBlank()) {
                setActiveSprite(resourcesManager.getSprite(iconActive))
            }

            setOnClickListener(
                object : OnControlClick {
                    override fun click(control: Control) {
                        // A missing sticky event yields an empty security context list, which is
                        // what canVote then checks.
                        val authenticatedEvent : AuthenticatedEvent? = this@VoteFragment.eventBus.getStickyEvent(AuthenticatedEvent::class.java)

                        if (AuthenticationHelpers.canVote(authenticatedEvent?.securityContexts ?: listOf())) {
                            val oldReaction = reaction
                            when (id) {
                                likeButtonId -> {
                                    // Like toggles: from no vote or a dislike it becomes "like",
                                    // and from "like" or a custom reaction it clears to empty.
                                    reaction = if (reaction.isEmpty() || reaction == "dislike") "like" else ""
                                }

                                dislikeButtonId -> {
                                    // Dislike sets "dislike" from any other state and clears it
                                    // when the reaction is already "dislike".
                                    reaction = if (reaction != "dislike") "dislike" else ""
                                }
                            }
                            updateButtonSprites()
                            // The listener sees reaction already updated; the score is not changed
                            // here and is left to setReaction or setScore.
                            this@VoteFragment.listener?.onEmotionClick(reaction, oldReaction)
                        } else {
                            // Without vote permission the reaction stays as it was and a
                            // notification is shown instead.
                            this@VoteFragment.sceneManager.addNotification(resourcesManager.getString(R.string.video_restriction_emotion))
                        }
                    }
                },
            )

            // Each button adds itself to this frame as it is created.
            this@VoteFragment.addControl(this)
        }
    }

    override fun init() {
        super.init()

        scoreControl = ViewControl(bravebexContext).apply {
            z = 0.2f
            alpha = 0.7f
            pivotX = 0.5f
            // The score panel covers the whole fragment, at z 0.2 and 70% opacity.
            setFixedSize(this@VoteFragment.width, this@VoteFragment.height)

            val view = LayoutInflater.from(this@VoteFragment.resourcesManager.context).inflate(R.layout.fragment_vote, null)
            this.view = view
            this@VoteFragment.addControl(this)
        }

        // Both buttons sit at x 0 and stack vertically at y 1.3 and 3.25, each 1.3 units square.
        likeButton = createButton(0f, 1.3f, "upvote", "upvote_active", likeButtonId)
        dislikeButton = createButton(0f, 3.25f, "downvote", "downvote_active", dislikeButtonId)

        // Runs after both buttons exist, because the sprite and score updates skip controls that
        // are still null.
        updateButtonSprites()
        updateScoreView()
    }

    fun setReaction(reaction: String) {
        // The change is the new reaction's weight minus the old one's, weighting "" as 0,
        // "dislike" as -1 and anything else as +1. Going from "dislike" to "like" gives 1 - (-1) =
        // 2, so a score of 5 becomes 7.
        val scoreAddition = when (reaction) {
            "" -> 0
            "dislike" -> -1
            else -> 1
        } - when (this.reaction) {
            "" -> 0
            "dislike" -> -1
            else -> 1
        }
        score += scoreAddition
        this.reaction = reaction
        updateButtonSprites()
        updateScoreView()
    }

    /**
     * Replaces the score outright, without touching reaction or the sprites.
     */
    fun setScore(score: Int) {
        this.score = score
        updateScoreView()
    }

    interface Listener {
        fun onEmotionClick(newReaction: String, oldReaction: String)
    }
}
