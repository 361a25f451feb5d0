/*
 * A WebView fixed at 800 by 600 pixels that, once setSurface is called, paints the page and a
 * pointer into that external Surface instead of on screen. setCursor takes a normalized position,
 * scales it to view pixels and scrolls the page when the point nears an edge; clickAtCursor turns
 * the pointer into a synthetic tap. Text entry works with JSWebClient and JSInterface: the page
 * script remembers the focused input and calls back through the bridge, and setTextForFocused
 * writes a string into that input. The animating flag is shared by both scroll methods, setCursor
 * and onDraw.
 */
package in.bravebex.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.R;
import in.bravebex.common.components.IWebBrowserPageListener;
import in.bravebex.common.framework.IEmptyAction;

public class CustomWebView extends WebView {

    private Surface surface = null;
    /**
     * (-1, -1) marks a hidden cursor; onDraw and clickAtCursor skip it.
     */
    PointF cursorPosition = new PointF(-1, -1);
    private Paint cursorPaint = null;
    private Bitmap cursorBitmap = null;
    private Handler handler = new Handler();
    /**
     * True while a scroll animation runs; it blocks new scrolls and adds a circle to the cursor
     * drawing.
     */
    boolean animating = false;
    private IWebBrowserPageListener pageListener = null;
    private View customView = null;
    private Activity activity = null;
    JSWebClient jsWebClient;
    private JSInterface jsInterface;

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public void setOnTextFocusCallback(IEmptyAction action) {
        jsInterface.setCallback(action);
    }

    public void init(Context ctx) {
        loadUrl("http://start.example");

        // The context must be an Activity or this cast throws; setTextForFocused needs it for
        // runOnUiThread.
        activity = (Activity) ctx;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setInitialScale(100);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // pageListener is still null here, so this client reports titles only through the event
        // bus until setWebBrowserPageListener replaces it.
        setWebChromeClient(new BraveBexChromeClient(pageListener));
        jsWebClient = new JSWebClient();
        setWebViewClient(jsWebClient);
        // 800 x 600 matches onMeasure and the scale factors in setCursor, so cursor coordinates
        // equal view pixels.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(800, 600);
        setLayoutParams(layoutParams);

        getSettings().setJavaScriptEnabled(true);
        jsInterface = new JSInterface();

        // The name "AndroidBraveBex" must match the object the script in JSWebClient calls.
        addJavascriptInterface(jsInterface, "AndroidBraveBex");

        cursorBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.browser_cursor);
        cursorPaint = new Paint();
        cursorPaint.setColor(0xFFFF0000);
        cursorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a surface nothing is drawn at all, not even to the view's own canvas.
        if (surface != null) {
            try {
                Canvas surfaceCanvas = surface.lockCanvas(null);
                surfaceCanvas.save();
                // Shifting by the scroll offsets mirrors the translation the framework applies to
                // the view's own canvas, so the visible part of the page lands at the surface
                // origin.
                surfaceCanvas.translate(
                        -computeHorizontalScrollOffset(),
                        -computeVerticalScrollOffset());

                super.onDraw(surfaceCanvas);
                surfaceCanvas.restore();

                // The cursor is drawn after restore, in viewport coordinates, with the bitmap's
                // top-left corner at the cursor point.
                if (!cursorPosition.equals(-1, -1)) {
                    if(animating) {
                        surfaceCanvas.drawCircle(cursorPosition.x, cursorPosition.y, 10, cursorPaint);
                    }
                    surfaceCanvas.drawBitmap(
                            cursorBitmap,
                            cursorPosition.x,
                            cursorPosition.y, cursorPaint);
                }

                surface.unlockCanvasAndPost(surfaceCanvas);
            } catch (Exception e) {
                // A failed lock or post drops this frame and logs the error.
                e.printStackTrace();
            }
        }
    }

    public void setSurface(final Surface surface) {
        this.surface = surface;
    }

    public void scrollVertically(final int top) {
        if (!animating) {
            int scrollFrom = getScrollY();
            // The target is clamped to [0, range - extent]: with range 3000, extent 600, scrollY
            // 2380 and top 60 it becomes min(2400, 2440) = 2400, a 20 px move.
            int scrollTo = Math.max(0, Math.min(computeVerticalScrollRange() - computeVerticalScrollExtent(), scrollFrom + top));
            if (scrollFrom != scrollTo) {
                // Set before start so calls arriving before the animation begins are ignored; the
                // listener clears it on end or cancel.
                animating = true;
                ObjectAnimator animation = ObjectAnimator.ofInt(this, "scrollY",
                        scrollFrom, scrollTo);
                animation.setDuration(50);
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animation.start();
            }
        }
    }

    public void scrollHorizontally(final int scrollLeft) {
        if (!animating) {
            int scrollFrom = getScrollX();
            int scrollTo = Math.max(0, Math.min(computeHorizontalScrollRange() - computeHorizontalScrollExtent(), scrollFrom + scrollLeft));
            if (scrollFrom != scrollTo) {
                animating = true;
                ObjectAnimator animation = ObjectAnimator.ofInt(this, "scrollX",
                        scrollFrom, scrollTo);
                // Horizontal scrolls last 400 ms against 50 ms vertically, so they block other
                // scrolls for longer.
                animation.setDuration(400);
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animation.start();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size is always 800 x 600.
        setMeasuredDimension(800, 600);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Expects x and y as fractions of the view: (0.05, 0.5) becomes (40, 300), which lies in the
     * left 80 px band and scrolls 80 px left. A null vector, or one with x and y both zero, hides
     * the cursor.
     */
    public void setCursor(Vector3d cursorPosition) {
        if (cursorPosition != null && (cursorPosition.x != 0 || cursorPosition.y != 0)) {
            this.cursorPosition.x = (float) cursorPosition.x * 800;
            this.cursorPosition.y = (float) cursorPosition.y * 600;

            // Scroll the page when the cursor gets close to an edge
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (CustomWebView.this.cursorPosition.x < 80) {
                        scrollHorizontally(-80);
                    }
                    if (CustomWebView.this.cursorPosition.y < 80) {
                        scrollVertically(-60);
                    }
                    if (CustomWebView.this.cursorPosition.x > 720) {
                        scrollHorizontally(80);
                    }
                    if (CustomWebView.this.cursorPosition.y > 520) {
                        scrollVertically(60);
                    }
                }
            });


        } else {
            this.cursorPosition.set(-1, -1);
        }
        // While a scroll animates, each scroll step already redraws, so invalidating is skipped;
        // postInvalidate can be called from any thread.
        if (!animating) {
            postInvalidate();
        }
    }

    public void clickAtCursor() {
        if (!cursorPosition.equals(-1, -1)) {
            long clickTime = SystemClock.uptimeMillis();
            // Down and up share one down time and an event time 100 ms later, in view coordinates,
            // so the page sees a single tap at the cursor.
            super.dispatchTouchEvent(MotionEvent.obtain(
                    clickTime, clickTime + 100, MotionEvent.ACTION_DOWN,
                    cursorPosition.x, cursorPosition.y, 0));
            super.dispatchTouchEvent(MotionEvent.obtain(
                    clickTime, clickTime + 100, MotionEvent.ACTION_UP,
                    cursorPosition.x, cursorPosition.y, 0));
        }
    }

    @Override
    public void addView(View child) {
        customView = child;
        super.addView(child);
    }

    @Override
    public void removeView(View view) {
        if (view == customView) {
            customView = null;
        }
        super.removeView(view);
    }

    public void setWebBrowserPageListener(IWebBrowserPageListener pageListener) {
        this.pageListener = pageListener;
        // The chrome client keeps the listener it was built with, so a new one is installed to
        // carry the change.
        setWebChromeClient(new BraveBexChromeClient(pageListener));
    }

    public void setTextForFocused(final String text) {
        // WebView.loadUrl belongs on the UI thread, and callers may be on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsWebClient.injectText(CustomWebView.this, text);
            }
        });
    }
}
