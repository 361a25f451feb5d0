// Stand-in for ViewPagerIndicator: CirclePageIndicator, one dot per page of the ViewPager with
// the current page's dot filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private float radius = 8f;

    public CirclePageIndicator(Context context) { super(context); }

    public CirclePageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * No adapter check here, while the real indicator throws IllegalStateException when the pager
     * has no adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { invalidate(); }
        });
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        float step = radius * 3, x0 = (getWidth() - step * (count - 1)) / 2f, y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == pager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x0 + i * step, y, radius, paint);
        }
    }
}
