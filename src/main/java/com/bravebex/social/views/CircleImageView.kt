/*
 * Draws its image as a circle by converting the current drawable to a Bitmap, wrapping it in a
 * clamped BitmapShader and center-cropping it into the inner bounds with a matrix. updateShader
 * recomputes paints, radii and bounds whenever the image, size, border width or overlay flag
 * changes, and defers itself through pendingSetup until initView marks the view ready. onDraw then
 * paints an optional fill, the shaded bitmap and an optional stroked border as concentric circles.
 * The view is forced square, and CENTER_CROP is the only scale type it accepts.
 */
package com.bravebex.social.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import androidx.core.content.ContextCompat
import android.util.AttributeSet
import android.widget.ImageView

import com.bravebex.infrastructure.FdLog

class CircleImageView : ImageView {

    companion object {
        private const val DEFAULT_BORDER_WIDTH = 0
        private const val DEFAULT_BORDER_COLOR = Color.BLACK
        private const val DEFAULT_FILL_COLOR = Color.TRANSPARENT

        private val SCALE_TYPE = ImageView.ScaleType.CENTER_CROP
        private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888
        /**
         * Side length of the bitmap made for a ColorDrawable, which reports no intrinsic size of
         * its own.
         */
        private val COLOR_DRAWABLE_DIMENSION = 2
    }

    private var image: Bitmap? = null
    private var shader: BitmapShader? = null
    private var bitmapWidth: Int = 0
    private var bitmapHeight: Int = 0
    /**
     * Radius of the image circle, taken from the image bounds; borderRadius is the radius of the
     * stroke's centerline.
     */
    private var circleRadius: Float = 0.toFloat()
    private var borderRadius: Float = 0.toFloat()
    private var colorFilter: ColorFilter? = null
    private var ready: Boolean = false
    /**
     * Setters that run before initView set this flag instead of building the shader, and initView
     * replays the setup.
     */
    private var pendingSetup: Boolean = false
    private val imageBounds = RectF()
    private val viewBounds = RectF()
    private val shaderMatrix = Matrix()
    private val bitmapPaint = Paint()

    private val borderPaint = Paint()
    private val fillPaint = Paint()

    /**
     * Changing the color only repaints, because the shader and geometry do not depend on it.
     */
    var borderColor: Int = DEFAULT_BORDER_COLOR
        set(@ColorInt value) {
            if (value == field) {
                return
            }
            field = value
            borderPaint.color = field
            invalidate()
        }

    /**
     * Width changes the border radius and the image inset, so the whole geometry is rebuilt.
     */
    var borderWidth: Int = DEFAULT_BORDER_WIDTH
        set(value) {
            if (value == field) {
                return
            }
            field = value
            updateShader()
        }

    var fillColor: Int = DEFAULT_FILL_COLOR
        set(@ColorInt value) {
            if (value == field) {
                return
            }
            field = value
            fillPaint.color = value
            invalidate()
        }

    /**
     * When true the image fills the full view bounds and the border is drawn over it; when false
     * the image is inset by the border width.
     */
    var isBorderOverlay: Boolean = false
        set(value) {
            if (value == field) {
                return
            }
            field = value
            updateShader()
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    private fun initView() {
        // Calls ImageView's implementation directly, bypassing this class's override that rejects
        // other types.
        super.setScaleType(SCALE_TYPE)
        ready = true

        if (pendingSetup) {
            updateShader()
            pendingSetup = false
        }
    }

    private fun updateShader() {
        if (!ready) {
            pendingSetup = true
            return
        }

        // Returns early only when both sides are zero; onSizeChanged calls this again once layout
        // gives the view a size.
        if (width == 0 && height == 0) {
            return
        }

        // With no bitmap onDraw draws nothing, so only a repaint is requested.
        if (image == null) {
            invalidate()
            return
        }

        val bitmap = image

        shader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        bitmapPaint.isAntiAlias = true
        bitmapPaint.shader = shader

        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth.toFloat()

        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = fillColor

        bitmapHeight = bitmap.height
        bitmapWidth = bitmap.width

        viewBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        // The stroke is centered on its path, so subtracting its width keeps it inside the view: a
        // 100x80 view with border 4 gives min(38, 48) = 38.
        borderRadius = Math.min(
                (viewBounds.height() - borderWidth) / 2.0f,
                (viewBounds.width() - borderWidth) / 2.0f)

        imageBounds.set(viewBounds)
        if (!isBorderOverlay) {
            // Insets each side by the full border width, so with border 4 a 100-pixel side leaves
            // 92 for the image.
            imageBounds.inset(borderWidth.toFloat(), borderWidth.toFloat())
        }
        circleRadius = Math.min(imageBounds.height() / 2.0f, imageBounds.width() / 2.0f)

        updateMatrix()
        invalidate()
    }

    // Scales the bitmap to cover the image bounds and centers it (center crop)
    private fun updateMatrix() {
        var dx = 0f
        var dy = 0f

        shaderMatrix.set(null)

        val scale: Float
        // Compares aspect ratios by cross-multiplying. A 200x100 bitmap in 100x100 bounds is the
        // wider, so it scales by 1 to the height and dx = (100 - 200) / 2 = -50.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            scale = imageBounds.height() / bitmapHeight
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f
        } else {
            scale = imageBounds.width() / bitmapWidth
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f
        }

        shaderMatrix.setScale(scale, scale)
        // Adds 0.5 and truncates toward zero before shifting by the bounds' top-left corner.
        shaderMatrix.postTranslate(
                (dx + 0.5f).toInt() + imageBounds.left,
                (dy + 0.5f).toInt() + imageBounds.top)

        // updateMatrix is called only from updateShader, right after the shader is created.
        shader!!.setLocalMatrix(shaderMatrix)
    }

    override fun onDraw(canvas: Canvas) {
        // With no bitmap nothing is drawn at all, not even the fill or the border.
        if (image == null) {
            return
        }

        // The fill is drawn first so it shows through transparent parts of the bitmap; the border
        // is drawn last, on top.
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(width / 2.0f, height / 2.0f, circleRadius, fillPaint)
        }
        canvas.drawCircle(width / 2.0f, height / 2.0f, circleRadius, bitmapPaint)
        if (borderWidth != 0) {
            canvas.drawCircle(width / 2.0f, height / 2.0f, borderRadius, borderPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Uses the smaller measured side for both dimensions, so 120x80 becomes 80x80.
        val diameter = Math.min(measuredHeight, measuredWidth)

        setMeasuredDimension(diameter, diameter)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the shader and radii for the new bounds.
        updateShader()
    }

    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        // Enabling adjustViewBounds throws; false is accepted and ignored.
        if (adjustViewBounds) {
            throw IllegalArgumentException("adjustViewBounds not supported.")
        }
    }

    fun setBorderColorResource(@ColorRes borderColorRes: Int) {
        borderColor = ContextCompat.getColor(context, borderColorRes)
    }

    fun setFillColorResource(@ColorRes fillColorRes: Int) {
        fillColor = ContextCompat.getColor(context, fillColorRes)
    }

    /**
     * The filter applies to the bitmap paint only, so the fill and border are not filtered; the
     * same instance is skipped by identity.
     */
    public override fun setColorFilter(cf: ColorFilter?) {
        if (cf === colorFilter) {
            return
        }

        colorFilter = cf
        bitmapPaint.colorFilter = colorFilter
        invalidate()
    }

    /**
     * Each image setter lets ImageView store the image first, then refreshes the bitmap the shader
     * uses.
     */
    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        image = bm
        updateShader()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        image = toBitmap(drawable)
        updateShader()
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        super.setImageResource(resId)
        // Reads back the drawable that ImageView has just resolved from the resource.
        image = toBitmap(drawable)
        updateShader()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        // A null URI clears the bitmap.
        image = if (uri != null) toBitmap(drawable) else null
        updateShader()
    }

    override fun getScaleType(): ImageView.ScaleType {
        return SCALE_TYPE
    }

    override fun setScaleType(scaleType: ImageView.ScaleType) {
        // Any type other than CENTER_CROP throws, because updateMatrix always center-crops.
        if (scaleType != SCALE_TYPE) {
            throw IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType))
        }
    }

    private fun toBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        } else if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        try {
            val bitmap: Bitmap

            if (drawable is ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG)
            } else {
                // Other drawables are rendered onto a new ARGB_8888 bitmap at their intrinsic
                // size.
                bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, BITMAP_CONFIG)
            }

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            FdLog.e("CircleImageView", e)
            return null
        }

    }
}
