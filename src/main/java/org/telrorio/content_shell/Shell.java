/*
 * Hosts web content inside an Android FrameLayout and connects it to a native shell object through
 * the @CalledByNative callbacks. The expected order is: initialize stores the native handle and
 * window, setContentViewRenderView adds the render surface, and the native side then calls
 * initFromNativeTabContents. That method builds the ContentViewCore, takes the WebContents and
 * NavigationController from it, and loads any URL that loadUrl queued earlier. Native state
 * changes such as progress, loading, URL and fullscreen are passed on to an optional
 * ShellChangesListener. The isScrolling flag is shared with ScrollAnimationListener so that only
 * one smooth scroll runs at a time.
 */
package org.telrorio.content_shell;

import android.content.Context;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CursorAnchorInfo;
import android.widget.FrameLayout;

import com.bravebex.infrastructure.FdLog;

import org.telrorio.base.annotations.CalledByNative;
import org.telrorio.base.annotations.JNINamespace;
import org.telrorio.content.browser.ContentVideoViewEmbedder;
import org.telrorio.content.browser.ContentView;
import org.telrorio.content.browser.ContentViewCore;
import org.telrorio.content.browser.ContentViewRenderView;
import org.telrorio.content.browser.RenderCoordinates;
import org.telrorio.content.browser.SelectionPopupController;
import org.telrorio.content.browser.input.ImeAdapter;
import org.telrorio.content.browser.input.InputMethodManagerWrapper;
import org.telrorio.content_public.browser.ActionModeCallbackHelper;
import org.telrorio.content_public.browser.LoadUrlParams;
import org.telrorio.content_public.browser.NavigationController;
import org.telrorio.content_public.browser.NavigationHistory;
import org.telrorio.content_public.browser.WebContents;
import org.telrorio.ui.base.WindowAndroid;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container for a ContentViewCore instance. It is based upon Android's View
 * system so that it can be added to and work correctly inside of an Android
 * ViewGroup.
 */
@JNINamespace("content")
public class Shell extends FrameLayout {

    private static final String TAG = "Shell";
    /**
     * Handle of the native shell. Zero means it was never set or has been destroyed; close and
     * isDestroyed rely on this.
     */
    private long nativeShell;
    /**
     * Package-private so that ScrollUpdateListener can scroll through it. It stays null until
     * initFromNativeTabContents runs.
     */
    ContentViewCore contentViewCore;
    private ContentViewRenderView contentViewRenderView;
    private WebContents webContents;
    private NavigationController navigationController;
    private ShellViewAndroidDelegate viewAndroidDelegate;

    private WindowAndroid window;
    /**
     * URL waiting to be loaded. It is set when loadUrl runs before a NavigationController exists,
     * and it is loaded by initFromNativeTabContents.
     */
    private String initialUrl = null;
    public boolean isScrolling = false;
    /**
     * Defaults to desktop mode. The value is pushed to the NavigationController at setup, on every
     * URL update and before every load.
     */
    public boolean isUseDesktopUserAgent = true;

    private boolean loading;
    private boolean isFullscreen;

    private ShellChangesListener shellChangesListener = null;

    public Shell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Action-mode callback that does nothing, installed on every new ContentViewCore.
     */
    private ActionMode.Callback defaultActionCallback() {
        return ActionModeCallbackHelper.EMPTY_CALLBACK;
    }

    @CalledByNative
    private void enableUiControl(int controlType, boolean enable) {
        if (shellChangesListener != null) {
            shellChangesListener.onEnableUiControlChanged(controlType, enable);
        }
    }

    /**
     * Builds the Java side for the native web contents. It requires setContentViewRenderView to
     * have been called first, because the render view is used below without a null check.
     */
    @CalledByNative
    private void initFromNativeTabContents(WebContents webContents) {
        Context context = getContext();
        contentViewCore = new ContentViewCore(context, "");
        ContentView cv = ContentView.createContentView(context, contentViewCore);
        viewAndroidDelegate = new ShellViewAndroidDelegate(cv);
        contentViewCore.initialize(viewAndroidDelegate, cv, webContents, window);
        // Installs a selection popup controller that reports no support for floating action mode,
        // so text-selection popups are not shown as floating toolbars.
        contentViewCore.setSelectionPopupControllerForTesting(new SelectionPopupController(
                context, window, webContents, new View(context), new RenderCoordinates()) {
            @Override
            public boolean supportsFloatingActionMode() {
                return false;
            }
        });
        contentViewCore.setActionModeCallback(defaultActionCallback());
        // Reads the WebContents and NavigationController back from the core after initialize, and
        // applies the stored user-agent mode with a reload.
        this.webContents = contentViewCore.getWebContents();
        navigationController = this.webContents.getNavigationController();
        navigationController.setUseDesktopUserAgent(isUseDesktopUserAgent, true);

        // Tells the core it is visible only when this shell is already attached to a parent view.
        if (getParent() != null) contentViewCore.onShow();
        if (this.webContents.getVisibleUrl() != null) {
            onUpdateUrl(this.webContents.getVisibleUrl());
        }

        addView(cv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cv.requestFocus();

        // Points the render surface at the new core so its content is drawn.
        contentViewRenderView.setCurrentContentViewCore(contentViewCore);

        // A URL queued before setup is loaded with disableInterception set, so it replaces the
        // current entry and clears history.
        if (initialUrl != null) {
            loadUrl(initialUrl, true);
        }

        ImeAdapter imeAdapter = contentViewCore.getImeAdapter();
        if (imeAdapter != null) {
            // Replaces the input method manager so that no soft keyboard is ever shown. The
            // wrapper reports itself as inactive, makes hide, restart and selection calls do
            // nothing, and turns showSoftInput into a call to the listener's
            // onEditableFieldFocused.
            imeAdapter.setInputMethodManagerWrapperForTest(new InputMethodManagerWrapper(context) {
                @Override
                public boolean isActive(View view) {
                    return false;
                }

                @Override
                public boolean hideSoftInputFromWindow(
                        IBinder windowToken, int flags, ResultReceiver resultReceiver) {
                    return true;
                }

                @Override
                public void restartInput(View view) {
                }

                @Override
                public void updateSelection(View view, int selStart, int selEnd, int candStart,
                                            int candEnd) {
                }

                @Override
                public void updateCursorAnchorInfo(View view, CursorAnchorInfo cursorAnchorInfo) {
                }

                @Override
                public void notifyUserAction() {
                }

                @Override
                public void showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
                    if (shellChangesListener != null) shellChangesListener.onEditableFieldFocused();
                }
            });
        }
    }

    @CalledByNative
    private boolean isFullscreenForTabOrPending() {
        // Returns the value last set by toggleFullscreenModeForTab, which is false until that
        // method is called.
        return isFullscreen;
    }

    @CalledByNative
    private void onLoadProgressChanged(double progress) {
        if (shellChangesListener != null) shellChangesListener.onLoadProgressChanged(progress);
    }

    @CalledByNative
    private void onNativeDestroyed() {
        // Ensures this Shell cannot be used by clearing nativeShell reference.
        FdLog.d(TAG, "onNativeDestroyed");
        // After this method runs, isDestroyed returns true and close does nothing. The
        // contentViewCore field still refers to the destroyed core.
        window = null;
        nativeShell = 0;
        contentViewCore.destroy();
    }

    @CalledByNative
    private void onPlatformSetTitle(String title) {
        FdLog.d(TAG, "onPlatformSetTitle: " + title);
    }

    @CalledByNative
    private void onUpdateUrl(String url) {
        if (shellChangesListener != null) shellChangesListener.onUpdateUrl(url);
        // Applies the desktop user-agent mode again, with a reload, every time the native side
        // reports a URL change.
        setUseDesktopUserAgent(isUseDesktopUserAgent, true);
    }

    public static String sanitizeUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("www.") || url.indexOf(":") == -1) url = "http://" + url;
        return url;
    }

    @CalledByNative
    private void setIsLoading(boolean loading) {
        // Caches the state for isLoading before notifying the listener.
        this.loading = loading;
        if (shellChangesListener != null) shellChangesListener.onLoadingChanged(loading);
    }

    @CalledByNative
    private void toggleFullscreenModeForTab(boolean enterFullscreen) {
        isFullscreen = enterFullscreen;
        if (shellChangesListener != null) shellChangesListener.onFullscreenChanged(enterFullscreen);
    }

    /**
     * Does nothing until initFromNativeTabContents has created the core. Otherwise it enables
     * inspection of JavaScript interfaces and then registers the object under the given name.
     */
    public void addJavascriptInterface(@NotNull Object object, @NotNull String name) {
        if (contentViewCore != null) {
            contentViewCore.setAllowJavascriptInterfacesInspection(true);
            contentViewCore.addJavascriptInterface(object, name);
        }
    }

    public void back() {
        if (navigationController != null && navigationController.canGoBack()) {
            navigationController.goBack();
        }
    }

    public void clearHistory() {
        if (navigationController != null) navigationController.clearHistory();
    }

    public void close() {
        // Does nothing when the native handle is zero, either before initialize or after
        // onNativeDestroyed.
        if (nativeShell == 0) return;
        nativeCloseShell(nativeShell);
    }

    /**
     * Evaluate the supplied javaScript. The input javaScript can be any JavaScript.
     * The return value from the javaScript is not propagated.
     *
     * @param javaScript The user input JavaScript.
     */
    public void evaluateJavaScript(String javaScript) {
        // Runs later on the UI thread through the view's message queue by loading a "javascript:"
        // URL. If there is still no NavigationController at that point, the script is dropped.
        post(() -> {
            if (navigationController != null) {
                navigationController.loadUrl(new LoadUrlParams("javascript:" + javaScript));
            }
        });
    }

    public void forward() {
        if (navigationController != null && navigationController.canGoForward()) {
            navigationController.goForward();
        }
    }

    @CalledByNative
    public ContentVideoViewEmbedder getContentVideoViewEmbedder() {
        // Returns a new embedder on each call. Fullscreen video switches the render view into
        // overlay video mode and turns it off again on exit; the system UI calls do nothing.
        return new ContentVideoViewEmbedder() {
            @Override
            public void enterFullscreenVideo(View view, boolean isVideoLoaded) {
                if (contentViewRenderView != null) contentViewRenderView.setOverlayVideoMode(true);
            }

            @Override
            public void exitFullscreenVideo() {
                if (contentViewRenderView != null) contentViewRenderView.setOverlayVideoMode(false);
            }

            @Override
            public void setSystemUiVisibility(boolean enterFullscreen) {}

            @Override
            public void fullscreenVideoLoaded() {}
        };
    }

    public ViewGroup getContentView() {
        // Requires contentViewCore, which exists only after initFromNativeTabContents has run.
        return contentViewCore.getContainerView();
    }

    public ContentViewCore getContentViewCore() {
        return contentViewCore;
    }

    @Nullable
    public NavigationHistory getNavigationHistory() {
        return (navigationController != null) ? navigationController.getNavigationHistory() : null;
    }

    public ShellChangesListener getShellChangesListener() {
        return shellChangesListener;
    }

    @Nullable
    public String getTitle() {
        return webContents == null ? null : webContents.getTitle();
    }

    public boolean getUseDesktopUserAgent() {
        return isUseDesktopUserAgent;
    }

    public ShellViewAndroidDelegate getViewAndroidDelegate() {
        return viewAndroidDelegate;
    }

    @Nullable
    public String getVisibleUrl() {
        return webContents == null ? null : webContents.getVisibleUrl();
    }

    public WebContents getWebContents() {
        return webContents;
    }

    /**
     * Must be called before the native side calls back, because onNativeDestroyed clears the
     * window stored here and close uses the stored handle.
     */
    public void initialize(long nativeShell, WindowAndroid window) {
        this.nativeShell = nativeShell;
        this.window = window;
    }

    public boolean isDestroyed() {
        return nativeShell == 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean loadUrl(String url) {
        // Loads with interception enabled and without replacing the current entry.
        return loadUrl(url, false);
    }

    @Override
    protected void onFinishInflate() {
        FdLog.d(TAG, "onFinishInflate()");
        super.onFinishInflate();
    }

    public void onPause() {
        // Pausing happens before hiding, and onResume reverses the order by showing before
        // resuming.
        contentViewCore.onPause();
        contentViewCore.onHide();
    }

    public void onResume() {
        contentViewCore.onShow();
        contentViewCore.onResume();
    }

    /**
     * Replaces the content of the focused field with the given text as plain text.
     */
    public void pasteAsPlainText(@Nullable String text) {
        final WebContents webContents = getWebContents();
        if (webContents == null || !webContents.isReady()) return;
        ImeAdapter imeAdapter = contentViewCore.getImeAdapter();
        // Selects the whole field, replaces it with the text and collapses the selection. A
        // synthetic focus key press then goes through the IME adapter. With null text, only the
        // focus reset runs.
        if (text != null) {
            webContents.selectAll();
            webContents.replace(text);
            webContents.collapseSelection();
            if (imeAdapter != null) imeAdapter.sendSyntheticKeyPress(KeyEvent.KEYCODE_FOCUS,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        }
        resetNodeFocus();
    }

    public void reload() {
        if (navigationController != null) navigationController.reload(true);
    }

    public void resetNodeFocus() {
        // Blurs the focused element unless it is the page body. Like all evaluateJavaScript calls,
        // it is posted to the UI thread to run later.
        evaluateJavaScript(
                "(function(){if (document.activeElement != document.body) document.activeElement.blur();})();");
    }

    public void scrollContentBy(float dx, float dy, boolean smooth) {
        // A request that arrives while a smooth scroll is running is ignored rather than queued.
        if (isScrolling) return;

        if (smooth) {
            // The flag is set before posting, so a second call made before the animation starts is
            // also ignored. ScrollAnimationListener clears it when the animation ends or is
            // cancelled.
            isScrolling = true;
            post(() -> {
                // The view animator sets no view property. It only serves as a 50 ms clock whose
                // updates drive ScrollUpdateListener.
                animate()
                        .setDuration(50)
                        .setUpdateListener(new ScrollUpdateListener(this, dx, dy))
                        .setListener(new ScrollAnimationListener(this))
                        .start();
            });
        } else {
            contentViewCore.scrollBy(dx, dy);
        }
    }

    public void setContentViewRenderView(ContentViewRenderView contentViewRenderView) {
        // Passing null removes the current render view, if there is one. A non-null view is added
        // full size.
        if (contentViewRenderView == null) {
            if (this.contentViewRenderView != null) removeView(this.contentViewRenderView);
        } else {
            addView(contentViewRenderView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.contentViewRenderView = contentViewRenderView;
        FdLog.d(TAG, "setContentViewRenderView end");
    }

    public void setShellChangesListener(ShellChangesListener shellChangesListener) {
        this.shellChangesListener = shellChangesListener;
    }

    public void setUseDesktopUserAgent(boolean isUseDesktopUserAgent, boolean reload) {
        // The value is always stored. It reaches the NavigationController right away only if one
        // exists; otherwise initFromNativeTabContents applies it later.
        this.isUseDesktopUserAgent = isUseDesktopUserAgent;
        if (navigationController != null) {
            navigationController.setUseDesktopUserAgent(this.isUseDesktopUserAgent, reload);
        }
    }

    public void suspendAllMediaPlayers() {
        final WebContents webContents = getWebContents();
        // Does nothing when the WebContents is missing or not ready.
        if (webContents == null || !webContents.isReady()) return;
        webContents.suspendAllMediaPlayers();
    }

    public boolean loadUrl(String url, boolean disableInterception) {
        return loadUrl(url, disableInterception, false);
    }

    /**
     * Returns true only when a navigation was started. It returns false for a null URL, for a URL
     * queued before setup, and for a reload of the already committed URL.
     */
    public boolean loadUrl(String url, boolean disableInterception, boolean replaceCurrentEntry) {
        if (url == null) {
            return false;
        }

        // The URL is only queued here. initFromNativeTabContents loads it later.
        if (navigationController == null) {
            initialUrl = url;
            return false;
        }

        initialUrl = null;

        // The same url is already committed: reload it and remember it as pending.
        if (!replaceCurrentEntry && !disableInterception && webContents != null
                && TextUtils.equals(url, webContents.getLastCommittedUrl())) {
            navigationController.reload(true);
            initialUrl = url;
            return false;
        }

        LoadUrlParams params = new LoadUrlParams(
                sanitizeUrl(url));

        // Loads without interception by replacing the current entry and clearing the back/forward
        // history before navigating.
        if (disableInterception) {
            params.setShouldReplaceCurrentEntry(true);
            navigationController.clearHistory();
        }

        params.setOverrideUserAgent(2);
        // Applies the desktop user-agent mode with a reload right before issuing the load.
        navigationController.setUseDesktopUserAgent(this.isUseDesktopUserAgent, true);

        navigationController.loadUrl(params);
        // Clears focus from the container and requests it again, so focus moves back onto the web
        // content after each load.
        contentViewCore.getContainerView().clearFocus();
        contentViewCore.getContainerView().requestFocus();

        return true;
    }

    /**
     * Asks the native side to close the shell identified by the handle.
     */
    private static native void nativeCloseShell(long nativeShell);
}
