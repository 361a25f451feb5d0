/*
 * A FrameLayout that holds one active Shell at a time and passes app commands to it. Native code
 * creates shells through createShell and removes them through removeShell. setWindow must run
 * before a shell is created, because createShell passes the window to the shell and showShell
 * attaches the render view that setWindow builds. launchShell either loads into the active shell
 * or caches the URL and asks native for a shell, and showShell then loads the cached URL once.
 * Many commands are posted to the view's queue, so they run later on the UI thread and check for
 * an active shell only at that point.
 */
package org.telrorio.content_shell;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bravebex.infrastructure.FdLog;

import org.telrorio.base.ThreadUtils;
import org.telrorio.base.annotations.CalledByNative;
import org.telrorio.base.annotations.JNINamespace;
import org.telrorio.content.browser.ContentViewCore;
import org.telrorio.content.browser.ContentViewRenderView;
import org.telrorio.content_public.browser.NavigationHistory;
import org.telrorio.content_public.browser.WebContents;
import org.telrorio.ui.base.EventForwarder;
import org.telrorio.ui.base.WindowAndroid;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container view which hosts the active Shell view
 */

@JNINamespace("content")
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class ShellManager extends FrameLayout {
    private static final String TAG = "ShellManager"; //$NON-NLS-1$

    private Shell activeShell;
    private ContentViewRenderView contentViewRenderView;
    private WindowAndroid window;
    // URL waiting for native to create a shell; showShell loads it and clears it.
    private String cachedUrl = null;
    // Uptime in milliseconds when the current hover sequence began; 0 means no hover is in
    // progress.
    private long hoverTime = 0;
    // Applied to each shell when it is shown, so a new shell inherits the last setting.
    private boolean isUseDesktopUserAgent = true;
    private ShellChangesListener shellChangesListener = null;


    // Each constructor registers this instance with native, so native can later call createShell
    // and removeShell on it.
    public ShellManager(@NonNull final Context context) {
        super(context);

        nativeInit(this);
    }

    public ShellManager(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        nativeInit(this);
    }

    public ShellManager(@NonNull final Context context,
                        @android.support.annotation.Nullable final AttributeSet attrs,
                        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        nativeInit(this);
    }

    // Called from native with the new shell's pointer. The window set by setWindow is passed on to
    // the shell, and any current shell is removed first, so the new one replaces it.
    @CalledByNative
    private Object createShell(final long nativeShellPtr) {
        final Shell shell = new Shell(getContext(), null);

        shell.initialize(nativeShellPtr, window);

        if (null != activeShell) {
            removeShell(activeShell);
        }

        showShell(shell);

        return shell;
    }

    // The activeShell reference is cleared first, so a shell that is already detached from this
    // view still stops being active. After that, a shell with no parent returns early. An attached
    // shell has its content hidden and its render view unset before it is removed.
    @CalledByNative
    private void removeShell(@NonNull final Shell shell) {
        if (shell == activeShell) {
            activeShell = null;
        }

        if (null == shell.getParent()) {
            return;
        }

        final ContentViewCore contentViewCore = shell.getContentViewCore();
        if (null != contentViewCore) {
            contentViewCore.onHide();
        }

        shell.setContentViewRenderView(null);

        removeView(shell);
    }

    // The render view is set before the shell is added. activeShell is assigned before the cached
    // URL is loaded, and the render view is pointed at the shell's content core only afterwards.
    private void showShell(final Shell shell) {
        shell.setContentViewRenderView(contentViewRenderView);

        addView(shell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        activeShell = shell;
        // Passes true as the reload flag when the stored agent choice is applied.
        activeShell.setUseDesktopUserAgent(isUseDesktopUserAgent, true);
        activeShell.setShellChangesListener(shellChangesListener);

        if (null != cachedUrl) {
            activeShell.loadUrl(cachedUrl);
            cachedUrl = null;
        }

        final ContentViewCore contentViewCore = activeShell.getContentViewCore();
        if (null != contentViewCore) {
            contentViewRenderView.setCurrentContentViewCore(contentViewCore);
            contentViewCore.onShow();
        }
    }

    public void addJavascriptInterface(@NotNull final Object object,
                                       @NotNull final String name) {
        if (null != activeShell) {
            activeShell.addJavascriptInterface(object, name);
        }
    }

    // Posted, so a shell removed before the task runs makes this a no-op.
    public void back() {
        post(() -> {
            if (null != activeShell) {
                activeShell.back();
            }
        });
    }

    // After this, setOverlayVideoMode does nothing. A later showShell would hand the shell a null
    // render view.
    public void destroy() {
        if (null != activeShell) {
            removeShell(activeShell);
        }
        if (null != contentViewRenderView) {
            contentViewRenderView.destroy();
            contentViewRenderView = null;
        }
    }

    public void evaluateJavaScript(final String script) {
        if (null != activeShell) {
            activeShell.evaluateJavaScript(script);
        }
    }

    public void forward() {
        post(() -> {
            if (null != activeShell) {
                activeShell.forward();
            }
        });
    }

    public Shell getActiveShell() {
        return activeShell;
    }

    public ContentViewRenderView getContentViewRenderView() {
        return contentViewRenderView;
    }

    @Nullable
    public NavigationHistory getNavigationHistory() {
        if (null != activeShell) {
            return activeShell.getNavigationHistory();
        }
        return null;
    }

    public ShellChangesListener getShellChangesListener() {
        return shellChangesListener;
    }

    @Nullable
    public String getTitle() {
        if (null != activeShell) {
            return activeShell.getTitle();
        }
        return null;
    }

    public boolean getUseDesktopUserAgent() {
        // Returns false while no shell is active, even though the stored flag defaults to true.
        return (null != activeShell) && activeShell.getUseDesktopUserAgent();
    }

    @Nullable
    public String getVisibleUrl() {
        if (null != activeShell) {
            return activeShell.getVisibleUrl();
        }
        return null;
    }

    // Runs a hover sequence on the shell's queue. When hoverTime is 0, a call sends HOVER_ENTER
    // and records the start time. Later calls with x and y both above 0 send HOVER_MOVE using that
    // start time. A call with x or y at 0 or below sends HOVER_EXIT and resets the state. For
    // example, (10,20) enters, (15,25) moves and (0,25) exits. Nothing is sent if the WebContents
    // is not ready.
    public void hoverCursor(final float x, final float y) {
        if (null == activeShell) {
            return;
        }

        final WebContents webContents = activeShell.getWebContents();
        if (null != webContents && webContents.isReady()) {
            final EventForwarder eventForwarder = webContents.getEventForwarder();
            if (null != eventForwarder) {
                activeShell.post(() -> {
                    if ((0 == hoverTime) || ((0 < x) && (0 < y))) {
                        if (0 == hoverTime) {
                            hoverTime = SystemClock.uptimeMillis();
                            eventForwarder.onHoverEvent(MotionEvent.obtain(
                                    hoverTime, hoverTime, MotionEvent.ACTION_HOVER_ENTER,
                                    x, y, 0));
                        } else {
                            eventForwarder.onHoverEvent(MotionEvent.obtain(
                                    hoverTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE,
                                    x, y, 0));
                        }
                    } else {
                        eventForwarder.onHoverEvent(MotionEvent.obtain(
                                hoverTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT,
                                x, y, 0));
                        hoverTime = 0;
                    }
                });
            }
        }
    }

    // With an active shell, the URL loads using the mobile-agent flag and any pending cached URL
    // is dropped. Otherwise the URL is cached and native is asked to create a shell. In that path
    // showShell later loads it with the one-argument loadUrl, so useMobileAgent is not passed.
    public void launchShell(final String url, final boolean useMobileAgent) {
        post(() -> {
            ThreadUtils.assertOnUiThread();

            if (null != activeShell) {
                cachedUrl = null;
                activeShell.loadUrl(url, useMobileAgent);
            } else {
                cachedUrl = url;
                nativeLaunchShell(url);
            }
        });
    }

    public void onPause() {
        if (null != activeShell) {
            activeShell.onPause();
        }
    }

    public void onResume() {
        if (null != activeShell) {
            activeShell.onResume();
        }
    }

    // Any exception from the paste is logged with FdLog and not rethrown.
    public void pasteAsPlainText(@Nullable final String text) {
        post(() -> {
            if (null != activeShell) {
                try {
                    activeShell.pasteAsPlainText(text);
                } catch (final Exception e) {
                    FdLog.e(TAG, e);
                }
            }
        });
    }

    // Simulates a tap by sending DOWN and then UP at the same point. Both events take the current
    // uptime as down time and that time plus 100 as event time. For example, at an uptime of 5000
    // both events carry 5000 and 5100.
    public void performContentClick(final float x, final float y) {
        if (null == activeShell) {
            return;
        }

        activeShell.post(() -> {
            final long downTime = SystemClock.uptimeMillis();
            final long upTime = downTime + 100;

            activeShell.dispatchTouchEvent(MotionEvent.obtain(
                    downTime, upTime, MotionEvent.ACTION_DOWN, x, y, 0));

            activeShell.dispatchTouchEvent(MotionEvent.obtain(
                    downTime, upTime, MotionEvent.ACTION_UP, x, y, 0));
        });
    }

    public void reload() {
        post(() -> {
            if (null != activeShell) {
                activeShell.reload();
            }
        });
    }

    public void resetNodeFocus() {
        if (null != activeShell) {
            activeShell.resetNodeFocus();
        }
    }

    public void scrollContentBy(final float deltaX,
                                final float deltaY,
                                final boolean isScaleInPixels) {
        if (null != activeShell) {
            activeShell.scrollContentBy(deltaX, deltaY, isScaleInPixels);
        }
    }

    public void setOverlayVideoMode(final boolean enabled) {
        // Does nothing before setWindow has run or after destroy.
        if (null == contentViewRenderView) {
            return;
        }

        contentViewRenderView.setOverlayVideoMode(enabled);
    }

    // Stored here so that each shell shown later also receives the listener.
    public void setShellChangesListener(final ShellChangesListener shellChangesListener) {
        this.shellChangesListener = shellChangesListener;
        if (null != activeShell) {
            activeShell.setShellChangesListener(shellChangesListener);
        }
    }

    // The flag is saved at once for future shells. The active shell is updated later on the UI
    // thread.
    public void setUseDesktopUserAgent(final boolean useDesktopUserAgent,
                                       final boolean reloadOnChange) {
        isUseDesktopUserAgent = useDesktopUserAgent;
        if (null != activeShell) {
            post(() -> {
                ThreadUtils.assertOnUiThread();
                activeShell.setUseDesktopUserAgent(
                        useDesktopUserAgent, reloadOnChange);
            });
        }
    }

    // Builds a new render view on each call. It must run before native creates a shell, because
    // showShell attaches this view.
    public void setWindow(final WindowAndroid aWindow) {
        FdLog.d(TAG, "setWindow"); //$NON-NLS-1$

        window = aWindow;

        contentViewRenderView = new ContentViewRenderView(getContext());
        contentViewRenderView.onNativeLibraryLoaded(window);
    }

    public void suspendAllMediaPlayers() {
        post(() -> {
            if (null != activeShell) {
                activeShell.suspendAllMediaPlayers();
            }
        });
    }

    // Registers the Java object with native; called from each constructor.
    private static native void nativeInit(Object obj);

    // Asks native to create a shell for the URL; the shell comes back through createShell.
    private static native void nativeLaunchShell(String url);
}
