/*
 * ImageView that, when given a positive aspectRatio attribute, sets its width to its measured
 * height times that ratio. The two- and three-argument constructors read the attribute through the
 * theme. The one-argument constructor leaves the ratio at 0, so normal measuring applies.
 */
package com.bravebex.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bravebex.main.R

class ImageViewWithAspectRatio : ImageView {
    private var aspectRatio: Float = 0.toFloat()

    constructor(context: Context?) : super(context) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        readAttributes(context, attrs, defStyle)
    }

    private fun readAttributes(context: Context?, attrs: AttributeSet?, defStyle: Int) {
        val theme = context?.getTheme()

        val typedArray = theme?.obtainStyledAttributes(attrs, R.styleable.ImageViewWithAspectRatio, defStyle, 0)
        try {
            aspectRatio = typedArray?.getFloat(R.styleable.ImageViewWithAspectRatio_aspectRatio, 0f) ?: 0f
        } finally {
            typedArray?.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio > 0) {
            // For example, a measured height of 300 with a ratio of 1.5 gives a width of 450,
            // whatever widthMeasureSpec asked for.
            setMeasuredDimension((measuredHeight * aspectRatio).toInt(), measuredHeight)
        }
    }
}
