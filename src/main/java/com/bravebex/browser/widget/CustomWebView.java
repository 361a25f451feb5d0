/*
 * Renders a WebView into an external Surface at a fixed texture size and drives it with a VR
 * cursor instead of touch. setCursor maps a normalised cursor to texture pixels, then on the
 * handler turns edge positions or offsets queued by the scroll methods into short ObjectAnimator
 * scrolls. The animating flag, cleared by ScrollAnimatorListener, blocks a second scroll until the
 * first ends. onDraw copies the page into the Surface and paints the cursor, or a direction arrow
 * during and just after a scroll. click sends a synthetic tap at the cursor, and setTextForFocused
 * writes text into the input that the injected page script last cached.
 */
package com.bravebex.browser.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravebex.browser.R;
import com.bravebex.browser.events.IWebBrowserPageListener;
import com.bravebex.infrastructure.FdLog;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CustomWebView extends WebView {

    /**
     * Default texture size in pixels. The edge checks in setCursor use these constants, not the
     * values given to setSize.
     */
    public static final int TEXTURE_WIDTH = 1024;
    public static final int TEXTURE_HEIGHT = 768;
    /**
     * Width in pixels of the edge band that triggers cursor scrolling, followed by the scroll step
     * in pixels for each axis.
     */
    public static final int SCROLL_SPACE = 102;
    public static final int VERTICAL_SCROLL = 76;
    public static final int HORIZONTAL_SCROLL = 102;

    private int textureWidth = TEXTURE_WIDTH;
    private int textureHeight = TEXTURE_HEIGHT;

    private Surface surface = null;
    /**
     * (-1, -1) means no cursor: click does nothing and onDraw paints none.
     */
    private PointF cursorPosition = new PointF(-1, -1);
    private Paint cursorPaint = null;
    private Bitmap cursorBitmap = null;
    private Bitmap scrollUpBitmap = null;
    private Bitmap scrollDownBitmap = null;
    private Bitmap scrollLeftBitmap = null;
    private Bitmap scrollRightBitmap = null;
    private Handler handler = new Handler();
    /**
     * True from animation start until ScrollAnimatorListener sees the animation end or cancel;
     * while it is set, animateScrollX and animateScrollY return without effect.
     */
    private boolean animating = false;
    private boolean scrollByCursorAvailable = true;
    private IWebBrowserPageListener pageListener = null;
    private View childView = null;
    private Activity activity = null;
    private JSInterface jsInterface;
    private WebViewClient webViewListener = null;
    private JSWebClient jsWebClient;
    /**
     * Offsets queued by verticalScroll and horizontalScroll. They are applied and reset to 0 only
     * inside the runnable that setCursor posts.
     */
    private int pendingVerticalScroll = 0;
    private int pendingHorizontalScroll = 0;
    /**
     * 0 up, 1 down, 2 right, 3 left; selects the arrow bitmap that onDraw paints.
     */
    private int scrollDirection = 0;
    private boolean edgeScrolling;
    /**
     * Number of draws left that show the scroll arrow. Each draw during an animation resets it to
     * 3, and later draws count it down, so the arrow stays for 3 draws after the scroll stops.
     */
    private int cursorFrames = 0;

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Remembers the last added child so removeView can clear it.
     */
    @Override
    public void addView(View child) {
        childView = child;
        super.addView(child);
    }

    /**
     * Sends ACTION_DOWN then ACTION_UP at the cursor pixel through the base dispatchTouchEvent, so
     * the page sees a tap. Both events carry the same down time and an event time 100 ms later.
     */
    public void click() {
        if (cursorPosition.equals(-1, -1))
            return;

        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime + 100;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                cursorPosition.x, cursorPosition.y,
                0
        );

        super.dispatchTouchEvent(motionEvent);

        motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                cursorPosition.x, cursorPosition.y,
                0
        );
        super.dispatchTouchEvent(motionEvent);
    }

    public void horizontalScroll(int offsetX) {
        pendingHorizontalScroll = offsetX;
    }

    /**
     * The context must be an Activity: the cast throws otherwise, and setTextForFocused needs it
     * for runOnUiThread. The chrome client and the JS client get listeners that are still null
     * here; setWebBrowserPageListener and setWebViewListener supply them later.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(Context context) {
        activity = (Activity) context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        setWebChromeClient(new BraveBexChromeClient(pageListener));
        jsWebClient = new JSWebClient();
        jsWebClient.setListener(webViewListener);
        setWebViewClient(jsWebClient);
        // The layout params take the size at construction; later setSize calls change only
        // measurement and cursor mapping.
        setLayoutParams(new ViewGroup.LayoutParams(textureWidth, textureHeight));

        getSettings().setJavaScriptEnabled(true);
        jsInterface = new JSInterface();
        // The name must match the AndroidBraveBex.onInputFocus() calls in the script JSWebClient
        // injects.
        addJavascriptInterface(jsInterface, "AndroidBraveBex");

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.browser_cursor);
        scrollUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.browser_scroll_up);
        scrollDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.browser_scroll_down);
        scrollLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.browser_scroll_left);
        scrollRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.browser_scroll_right);
        cursorPaint = new Paint();
        cursorPaint.setColor(0xFFFF0000);
        cursorPaint.setStyle(Paint.Style.FILL);
    }

    public boolean isScrollByCursorAvailable() {
        return scrollByCursorAvailable;
    }

    /**
     * Nothing is drawn on the view's own canvas. Each pass locks the Surface, draws the page,
     * overlays the cursor or an arrow, and posts the result. Any exception is logged and that
     * frame is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (surface != null){
            try {
                Canvas drawCanvas = surface.lockCanvas(null);
                drawCanvas.save();
                // Shifts by the negative scroll offsets, so with scrollY at 300 the page content
                // at y 300 lands on Surface row 0.
                drawCanvas.translate(-computeHorizontalScrollOffset(), -computeVerticalScrollOffset());
                super.onDraw(drawCanvas);
                drawCanvas.restore();
                if (animating)
                    cursorFrames = 3;
                else if (cursorFrames > 0)
                    cursorFrames--;
                // The bitmap's top-left corner sits at the cursor point. While cursorFrames is
                // positive, the arrow for scrollDirection replaces the cursor.
                if (!cursorPosition.equals(-1, -1)) {
                    if (cursorFrames > 0) {
                        switch (scrollDirection) {
                            case 0: drawCanvas.drawBitmap(scrollUpBitmap, cursorPosition.x, cursorPosition.y, cursorPaint); break;
                            case 1: drawCanvas.drawBitmap(scrollDownBitmap, cursorPosition.x, cursorPosition.y, cursorPaint); break;
                            case 2: drawCanvas.drawBitmap(scrollRightBitmap, cursorPosition.x, cursorPosition.y, cursorPaint); break;
                            case 3: drawCanvas.drawBitmap(scrollLeftBitmap, cursorPosition.x, cursorPosition.y, cursorPaint); break;
                        }
                    }
                    else
                        drawCanvas.drawBitmap(cursorBitmap, cursorPosition.x, cursorPosition.y, cursorPaint);
                }
                surface.unlockCanvasAndPost(drawCanvas);
            } catch (Exception e) {
                FdLog.e("CustomWebView", e);
            }
        }
    }

    /**
     * Always measures at the texture size and ignores the parent's specs, so the page lays out at
     * the size that onDraw copies to the Surface.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(textureWidth, textureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void removeView(View view) {
        if (view == childView)
            childView = null;
        super.removeView(view);
    }

    public void scrollToBottom() {
        verticalScroll(VERTICAL_SCROLL);
    }

    public void scrollToLeft() {
        horizontalScroll(-HORIZONTAL_SCROLL);
    }

    public void scrollToRight() {
        horizontalScroll(HORIZONTAL_SCROLL);
    }

    public void scrollToTop() {
        verticalScroll(-VERTICAL_SCROLL);
    }

    /**
     * Takes normalised coordinates: x 0.05 on a 1024-wide texture gives 51.2 pixels. A null
     * vector, or one with x and y both 0, hides the cursor and posts no scroll runnable.
     */
    public void setCursor(Vector3d vector3d) {
        if (vector3d == null || (vector3d.x == 0 && vector3d.y == 0))
            cursorPosition.set(-1, -1);
        else {
            cursorPosition.x = (float)vector3d.x * textureWidth;
            cursorPosition.y = (float)vector3d.y * textureHeight;
            // Runs later, on the handler's thread. A queued offset takes priority over the edge
            // check for its axis. Otherwise a cursor within 102 pixels of an edge queues one step:
            // x 51.2 is below 102, so pendingHorizontalScroll becomes -102; y 0.95 * 768 = 729.6
            // exceeds 768 - 102 = 666, so pendingVerticalScroll becomes 76.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pendingHorizontalScroll == 0) {
                        if (isScrollByCursorAvailable()) {
                            if (cursorPosition.x < SCROLL_SPACE) {
                                pendingHorizontalScroll = -HORIZONTAL_SCROLL;
                                edgeScrolling = true;
                            }
                            else if (cursorPosition.x > TEXTURE_WIDTH - SCROLL_SPACE) {
                                pendingHorizontalScroll = HORIZONTAL_SCROLL;
                                edgeScrolling = true;
                            }
                        }
                    }
                    if (pendingVerticalScroll == 0) {
                        if (isScrollByCursorAvailable()) {
                            if (cursorPosition.y < SCROLL_SPACE) {
                                pendingVerticalScroll = -VERTICAL_SCROLL;
                                edgeScrolling = true;
                            }
                            else if (cursorPosition.y > TEXTURE_HEIGHT - SCROLL_SPACE) {
                                pendingVerticalScroll = VERTICAL_SCROLL;
                                edgeScrolling = true;
                            }
                        }
                    }
                    // If both axes are queued, animateScrollX sets animating first and
                    // animateScrollY then returns, so only the horizontal step runs. Both queues
                    // are cleared regardless, which drops any step refused because an animation
                    // was running.
                    if (pendingHorizontalScroll != 0)
                        animateScrollX(pendingHorizontalScroll);
                    if (pendingVerticalScroll != 0)
                        animateScrollY(pendingVerticalScroll);
                    pendingHorizontalScroll = 0;
                    pendingVerticalScroll = 0;
                }
            });
        }
        if (!animating)
            postInvalidate();
    }

    /**
     * The callback is run by JSInterface.onInputFocus when a page input reports a focus or a
     * click.
     */
    public void setOnTextFocusCallback(IEmptyAction callback) {
        jsInterface.setOnFocusCallback(callback);
    }

    public void setScrollByCursorAvailable(boolean scrollByCursorAvailable) {
        this.scrollByCursorAvailable = scrollByCursorAvailable;
    }

    /**
     * Changes onMeasure and the cursor mapping only; the layout params keep the size from init,
     * and the edge thresholds in setCursor stay fixed.
     */
    public void setSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void setSurface(Surface surface) {

        this.surface = surface;

    }

    /**
     * Runs on the UI thread through the activity, because WebView.loadUrl must be called there.
     * The text goes into the input that the page script last cached on focus or click.
     */
    public void setTextForFocused(final String text) {
        final CustomWebView webView = CustomWebView.this;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsWebClient.setTextToFocusedInput(webView, text);
            }
        });

    }

    /**
     * Replaces the chrome client so the new listener receives title changes; the client created in
     * init held a null listener.
     */
    public void setWebBrowserPageListener(IWebBrowserPageListener listener) {
        pageListener = listener;
        setWebChromeClient(new BraveBexChromeClient(pageListener));
    }

    /**
     * The JS client forwards page start, page finish and URL loading callbacks to this listener.
     */
    public void setWebViewListener(WebViewClient webViewListener) {
        this.webViewListener = webViewListener;
        if(null != jsWebClient) {
            jsWebClient.setListener(this.webViewListener);
        }
    }

    /**
     * Only queues the offset. It is applied on the next setCursor call with a non-zero position,
     * and a later call before then overwrites it.
     */
    public void verticalScroll(int offsetY) {
        pendingVerticalScroll = offsetY;
    }

    /**
     * Clamps the target to the range 0 to (scroll range minus extent). With range 3000, extent
     * 1024 and scrollX 1950, a step of 102 gives min(1976, 2052) = 1976. If the target equals the
     * current value, no animation starts and animating stays false. Horizontal steps take 200 ms.
     */
    private void animateScrollX(int dx) {
        if (animating)
            return;
        int oldValue = getScrollX();
        int newValue = Math.max(0, Math.min(computeHorizontalScrollRange() - computeHorizontalScrollExtent(), oldValue + dx));
        if (oldValue == newValue)
            return;
        animating = true;
        scrollDirection = dx < 0 ? 3 : 2;

        ObjectAnimator animation = ObjectAnimator.ofInt(this, "scrollX", oldValue, newValue);
        animation.setDuration(200);
        animation.addListener(new ScrollAnimatorListener());
        animation.start();
    }

    /**
     * Same clamping as animateScrollX on the vertical axis, over 50 ms; a negative dy selects the
     * up arrow.
     */
    private void animateScrollY(int dy) {
        if (animating)
            return;
        int oldValue = getScrollY();
        int newValue = Math.max(0, Math.min(computeVerticalScrollRange() - computeVerticalScrollExtent(), oldValue + dy));
        if (oldValue == newValue)
            return;
        animating = true;
        scrollDirection = dy < 0 ? 0 : 1;

        ObjectAnimator animation = ObjectAnimator.ofInt(this, "scrollY", oldValue, newValue);
        animation.setDuration(50);
        animation.addListener(new ScrollAnimatorListener());
        animation.start();
    }

    /**
     * Routes cancel to the end handler so a cancelled scroll also clears animating; otherwise
     * every later scroll would be refused.
     */
    private class ScrollAnimatorListener implements Animator.AnimatorListener {
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }
        public void onAnimationEnd(Animator animation) {
            animating = false;
            edgeScrolling = false;
        }
        public void onAnimationRepeat(Animator animation) {
        }
        public void onAnimationStart(Animator animation) {
            animating = true;
        }
    }
}
