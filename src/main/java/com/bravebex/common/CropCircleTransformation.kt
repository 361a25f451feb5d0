/*
 * Picasso transformation that cuts the centered square out of a bitmap, paints it as a circle onto
 * a new ARGB bitmap, and can add a stroked ring. The secondary constructor is the only way to turn
 * the border on. The source bitmap is always recycled because a new bitmap is always returned.
 */
package com.bravebex.common

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

/**
 * A transform which crops an image by circular shape.
 */
class CropCircleTransformation : Transformation {
    private var borderColor = Color.WHITE
    private var withBorder = false
    private var borderWidth = 0f

    constructor() {}
    constructor(borderColor: Int, borderWidth: Float) {
        withBorder = true
        this.borderColor = borderColor
        this.borderWidth = borderWidth
    }

    override fun transform(source: Bitmap): Bitmap {
        // For a 200x100 source: size is 100, x is 50 and y is 0, so the crop is the middle 100x100
        // square.
        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The shader draws from the source's top-left corner, so it is shifted by -x and -y to
        // center the square under the circle.
        if (x != 0 || y != 0) {
            val matrix = Matrix()
            matrix.setTranslate(-x.toFloat(), -y.toFloat())
            shader.setLocalMatrix(matrix)
        }
        paint.shader = shader
        paint.isAntiAlias = true
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        if (withBorder) {
            val bPaint = Paint()
            // A white border is drawn gray instead.
            bPaint.color = if (borderColor == Color.WHITE) Color.GRAY else borderColor
            bPaint.style = Paint.Style.STROKE
            bPaint.isAntiAlias = true
            bPaint.strokeWidth = borderWidth
            // The radius is reduced by half the stroke width because strokes straddle the path;
            // this keeps the whole ring inside the bitmap.
            canvas.drawCircle(r, r, r - borderWidth / 2, bPaint)
        }
        source.recycle()
        return result
    }

    override fun key(): String {
        return "CropCircleTransformation()"
    }
}
