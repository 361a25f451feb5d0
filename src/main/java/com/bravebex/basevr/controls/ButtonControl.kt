/*
 * A focusable mesh control that shows one of three images, for the normal, focused (active) and
 * disabled states, each with its own mesh and optional sprite. Sprites are either passed in
 * through the set*Sprite methods or built from bitmaps by setImageBitmap, which then owns their
 * textures and deletes them on the next call or on dismiss. Each draw picks the mesh for the
 * current state and falls back to the normal mesh when that state has no sprite. updateSize
 * rebuilds every mesh that has a sprite, and changes to focus or enabled drive a target scale when
 * focusedScale is not 1.
 */
package com.bravebex.basevr.controls

import android.graphics.Bitmap
import com.bravebex.basevr.components.SharedTexture
import com.bravebex.basevr.components.Sprite
import com.bravebex.basevr.framework.engine.GlEngine
import com.bravebex.basevr.framework.engine.Mesh
import com.bravebex.basevr.framework.engine.MeshBuilder

class ButtonControl : MeshControl() {
    private val sprites = arrayOfNulls<Sprite>(3)
    private val textures = arrayOfNulls<SharedTexture>(3)
    private val meshes = Array(3) { Mesh() }

    /**
     * Scale used while focused and enabled; assigning the current value does nothing, and any
     * other value updates the target scale at once.
     */
    var focusedScale = 1f
        set(value) {
            if (field != value) {
                field = value
                setTargetScale(if (isFocused && enabled) value else 1f)
            }
        }

    /**
     * The scale is only touched when focusedScale is not 1, so buttons without a focus scale never
     * call setTargetScale from here.
     */
    var enabled = true
        set(value) {
            field = value
            if (focusedScale != 1f) {
                setTargetScale(if (isFocused && value) focusedScale else 1f)
            }
        }

    override fun isClickable(): Boolean =
        enabled && super.isClickable()

    init {
        isFocusable = true
    }

    /**
     * Points the state's mesh at the sprite's texture; a null sprite empties the slot but leaves
     * the mesh texture unchanged, and onDraw then falls back to the normal mesh.
     */
    private fun setStateSprite(state: Int, sprite: Sprite?) {
        val sprites = sprites
        if (sprite != null) {
            val mesh = meshes[state]
            mesh.sharedTexture = sprite.sharedTexture
        }

        sprites[state] = sprite

        invalidateSize()
    }

    /**
     * Destroys all three meshes, drops every sprite and deletes the owned textures before the base
     * class dismisses the control.
     */
    override fun dismiss() {
        for (i in meshes.indices) {
            meshes[i].destroy()
            sprites[i] = null
        }
        checkVisibility()
        super.dismiss()
    }

    override fun focus() {
        super.focus()
        if (enabled && focusedScale != 1f) {
            setTargetScale(focusedScale)
        }
    }

    override fun init() {
        super.init()
        mesh = meshes[STATE_NORMAL]
    }

    override fun onDraw(glEngine: GlEngine, view: FloatArray, headView: FloatArray, perspective: FloatArray, eye: Int) {
        // Example: a disabled button without a disabled sprite draws the normal mesh, and an
        // enabled, focused button with an active sprite draws the active mesh.
        mesh = when {
            !enabled && sprites[STATE_DISABLED] != null -> meshes[STATE_DISABLED]
            enabled && isFocused && sprites[STATE_ACTIVE] != null -> meshes[STATE_ACTIVE]
            else -> meshes[STATE_NORMAL]
        }
        super.onDraw(glEngine, view, headView, perspective, eye)
    }

    fun setActiveSprite(sprite: Sprite?) {
        setStateSprite(STATE_ACTIVE, sprite)
    }

    fun setDisabledSprite(sprite: Sprite?) {
        setStateSprite(STATE_DISABLED, sprite)
    }

    fun setNormalSprite(sprite: Sprite?) {
        setStateSprite(STATE_NORMAL, sprite)
    }

    @JvmOverloads
    fun setImageBitmap(bitmap: Bitmap?, bitmapSelected: Bitmap?, bitmapDisabled: Bitmap? = null, needRecycle: Boolean = true) {
        // Old sprites are cleared and the textures from an earlier call are deleted before new
        // ones are made; a null bitmap leaves that state with no sprite.
        sprites[STATE_ACTIVE] = null
        sprites[STATE_NORMAL] = null
        sprites[STATE_DISABLED] = null
        checkVisibility()
        if (bitmap != null) {
            val texture = SharedTexture()
            sprites[STATE_NORMAL] = createSprite(texture, "normalSprite")
            val meshFa = meshes[STATE_NORMAL]
            meshFa.sharedTexture = texture
            texture.setBitmap(bitmap, needRecycle)
            textures[STATE_NORMAL] = texture
        }

        if (bitmapSelected != null) {
            val texture = SharedTexture()
            sprites[STATE_ACTIVE] = createSprite(texture, "activeSprite")
            val meshFa = meshes[STATE_ACTIVE]
            meshFa.sharedTexture = texture
            texture.setBitmap(bitmapSelected, needRecycle)
            textures[STATE_ACTIVE] = texture
        }

        if (bitmapDisabled != null) {
            val texture = SharedTexture()
            sprites[STATE_DISABLED] = createSprite(texture, "activeSprite")
            val meshFa = meshes[STATE_DISABLED]
            meshFa.sharedTexture = texture
            texture.setBitmap(bitmapDisabled, needRecycle)
            textures[STATE_DISABLED] = texture
        }
        invalidateSize()
    }

    override fun unfocus() {
        super.unfocus()
        if (focusedScale != 1f) {
            setTargetScale(1f)
        }
    }

    override fun updateSize() {
        super.updateSize()
        for (i in sprites.indices) {
            val sprite = sprites[i]
            if (sprite != null) {
                MeshBuilder.updateSpriteMesh(meshes[i], width, height, sprite)
            }
        }
    }

    /**
     * Builds a sprite that covers its whole texture, with image, frame, sprite and source all set
     * to a unit size.
     */
    private fun createSprite(texture: SharedTexture, key: String) = Sprite(texture).apply {
        this.key = key
        setImageSize(1, 1)
        setFrame(0, 0, 1, 1)
        setSpriteSize(1, 1)
        setSourceSize(0, 0, 1, 1)
    }

    // Deletes every owned texture and clears its slot.
    private fun checkVisibility() {
        for (i in textures.indices) {
            val texture = textures[i]
            texture?.deleteTexture()
            textures[i] = null
        }
    }

    companion object {
        /**
         * Indices shared by the sprites, textures and meshes arrays.
         */
        val STATE_NORMAL = 0
        val STATE_ACTIVE = 1
        val STATE_DISABLED = 2
    }
}
