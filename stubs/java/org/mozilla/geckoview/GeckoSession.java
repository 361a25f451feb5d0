// Stand-in for GeckoView's GeckoSession: a browser tab with its delegates. No engine here: it keeps
// its open/active state and delegates, and draws and loads nothing.
package org.mozilla.geckoview;

import android.graphics.RectF;

public class GeckoSession {
    private final GeckoSessionSettings settings;
    private final SessionTextInput textInput = new SessionTextInput();
    private final PanZoomController panZoomController = new PanZoomController();
    private GeckoRuntime runtime;
    private boolean active;
    private NavigationDelegate navigationDelegate;
    private ProgressDelegate progressDelegate;
    private ContentDelegate contentDelegate;
    private PermissionDelegate permissionDelegate;
    private PromptDelegate promptDelegate;
    private ContentBlocking.Delegate contentBlockingDelegate;
    private MediaDelegate mediaDelegate;
    private HistoryDelegate historyDelegate;
    private SelectionActionDelegate selectionActionDelegate;

    public GeckoSession(GeckoSessionSettings settings) { this.settings = settings; }

    /**
     * Opening twice just rebinds the runtime here, where GeckoView throws IllegalStateException
     * for a session that is already open.
     */
    public void open(GeckoRuntime runtime) { this.runtime = runtime; }


    public void close() { runtime = null; active = false; }

    /**
     * Only stores the flag; GeckoView forwards it to the engine.
     */
    public void setActive(boolean active) { this.active = active; }

    /**
     * Hands out a fresh display on every call, where GeckoView throws IllegalStateException if one
     * is already acquired.
     */
    public GeckoDisplay acquireDisplay() { return new GeckoDisplay(); }

    /**
     * Ignores its argument; GeckoView throws IllegalStateException when it is not the acquired
     * display.
     */
    public void releaseDisplay(GeckoDisplay display) {}

    /**
     * Loads nothing and fires no delegate callbacks, where GeckoView starts the load and reports
     * it through the navigation and progress delegates.
     */
    public void loadUri(String uri) {}

    /**
     * goBack, goForward and purgeHistory are empty here; in GeckoView they move through or clear
     * the session history.
     */
    public void goBack() {}

    public void goForward() {}

    public void purgeHistory() {}

    public SessionTextInput getTextInput() { return textInput; }

    public PanZoomController getPanZoomController() { return panZoomController; }

    public NavigationDelegate getNavigationDelegate() { return navigationDelegate; }
    public void setNavigationDelegate(NavigationDelegate d) { navigationDelegate = d; }
    public ProgressDelegate getProgressDelegate() { return progressDelegate; }
    public void setProgressDelegate(ProgressDelegate d) { progressDelegate = d; }
    public ContentDelegate getContentDelegate() { return contentDelegate; }
    public void setContentDelegate(ContentDelegate d) { contentDelegate = d; }
    public PermissionDelegate getPermissionDelegate() { return permissionDelegate; }
    public void setPermissionDelegate(PermissionDelegate d) { permissionDelegate = d; }
    public PromptDelegate getPromptDelegate() { return promptDelegate; }
    public void setPromptDelegate(PromptDelegate d) { promptDelegate = d; }
    public ContentBlocking.Delegate getContentBlockingDelegate() { return contentBlockingDelegate; }
    public void setContentBlockingDelegate(ContentBlocking.Delegate d) { contentBlockingDelegate = d; }
    public MediaDelegate getMediaDelegate() { return mediaDelegate; }
    public void setMediaDelegate(MediaDelegate d) { mediaDelegate = d; }
    public HistoryDelegate getHistoryDelegate() { return historyDelegate; }
    public void setHistoryDelegate(HistoryDelegate d) { historyDelegate = d; }
    public SelectionActionDelegate getSelectionActionDelegate() { return selectionActionDelegate; }
    public void setSelectionActionDelegate(SelectionActionDelegate d) { selectionActionDelegate = d; }

    public interface NavigationDelegate {
        class LoadRequest {
            public final String uri;
            public final String triggerUri;
            public final int target;
            public final boolean isRedirect;

            public LoadRequest(String uri, String triggerUri, int target, boolean isRedirect) {
                this.uri = uri;
                this.triggerUri = triggerUri;
                this.target = target;
                this.isRedirect = isRedirect;
            }
        }

        default void onLocationChange(GeckoSession session, String url) {}
        default GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) { return null; }
        default GeckoResult<String> onLoadError(GeckoSession session, String uri, WebRequestError error) { return null; }
        default GeckoResult<GeckoSession> onNewSession(GeckoSession session, String uri) { return null; }
        default void onCanGoBack(GeckoSession session, boolean canGoBack) {}
        default void onCanGoForward(GeckoSession session, boolean canGoForward) {}
    }

    public interface ProgressDelegate {
        class SecurityInformation {
            public final boolean isSecure;

            public SecurityInformation(boolean isSecure) { this.isSecure = isSecure; }
        }

        default void onPageStart(GeckoSession session, String url) {}
        default void onPageStop(GeckoSession session, boolean success) {}
        default void onProgressChange(GeckoSession session, int progress) {}
        default void onSecurityChange(GeckoSession session, SecurityInformation securityInfo) {}
    }

    public interface ContentDelegate {
        class ContextElement {}

        default void onTitleChange(GeckoSession session, String title) {}
        default void onFullScreen(GeckoSession session, boolean fullScreen) {}
        default void onContextMenu(GeckoSession session, int screenX, int screenY, ContextElement element) {}
        default void onCloseRequest(GeckoSession session) {}
        default void onCrash(GeckoSession session) {}
        default void onFocusRequest(GeckoSession session) {}
        default void onFirstComposite(GeckoSession session) {}
    }

    public interface TextInputDelegate {
        int RESTART_REASON_FOCUS = 0;

        default void restartInput(GeckoSession session, int reason) {}
        default void showSoftInput(GeckoSession session) {}
        default void hideSoftInput(GeckoSession session) {}
        default void updateSelection(GeckoSession session, int selStart, int selEnd, int compositionStart, int compositionEnd) {}
    }

    public interface HistoryDelegate {
        class HistoryItem {
            private final String uri;
            private final String title;

            public HistoryItem(String uri, String title) { this.uri = uri; this.title = title; }

            public String getUri() { return uri; }

            public String getTitle() { return title; }
        }

        class HistoryList extends java.util.ArrayList<HistoryItem> {
            private final int currentIndex;

            public HistoryList(int currentIndex) { this.currentIndex = currentIndex; }

            public int getCurrentIndex() { return currentIndex; }
        }

        default void onHistoryStateChange(GeckoSession session, HistoryList historyList) {}
        default GeckoResult<boolean[]> getVisited(GeckoSession session, String[] urls) { return null; }
        default GeckoResult<Boolean> onVisited(GeckoSession session, String url, String lastVisitedURL, int flags) { return null; }
    }

    public interface MediaDelegate {
        default void onMediaAdd(GeckoSession session, MediaElement element) {}
        default void onMediaRemove(GeckoSession session, MediaElement element) {}
    }

    public interface PermissionDelegate {
        class MediaSource {}

        interface Callback {
            void grant();
            void reject();
        }

        interface MediaCallback {
            void grant(MediaSource video, MediaSource audio);
            void reject();
        }

        default void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, Callback callback) {}
        default void onContentPermissionRequest(GeckoSession session, String uri, int type, Callback callback) {}
        default void onMediaPermissionRequest(GeckoSession session, String uri, MediaSource[] video, MediaSource[] audio, MediaCallback callback) {}
    }

    public interface SelectionActionDelegate {
        class Selection {
            public final String text;
            public final RectF clientRect;

            public Selection(String text, RectF clientRect) { this.text = text; this.clientRect = clientRect; }
        }

        default void onShowActionRequest(GeckoSession session, Selection selection) {}
        default void onHideAction(GeckoSession session, int reason) {}
    }

    public interface PromptDelegate {
        class PromptResponse {}

        class BasePrompt {
            public PromptResponse dismiss() { return new PromptResponse(); }
        }

        class AlertPrompt extends BasePrompt {}
        class PopupPrompt extends BasePrompt {}
        class ChoicePrompt extends BasePrompt {}
        class SharePrompt extends BasePrompt {}
        class TextPrompt extends BasePrompt {}
        class ButtonPrompt extends BasePrompt {}
        class DateTimePrompt extends BasePrompt {}
        class FilePrompt extends BasePrompt {}
        class ColorPrompt extends BasePrompt {}
        class AuthPrompt extends BasePrompt {}

        default GeckoResult<PromptResponse> onAlertPrompt(GeckoSession session, AlertPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onPopupPrompt(GeckoSession session, PopupPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onChoicePrompt(GeckoSession session, ChoicePrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onSharePrompt(GeckoSession session, SharePrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onTextPrompt(GeckoSession session, TextPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onButtonPrompt(GeckoSession session, ButtonPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onDateTimePrompt(GeckoSession session, DateTimePrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onFilePrompt(GeckoSession session, FilePrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onColorPrompt(GeckoSession session, ColorPrompt prompt) { return null; }
        default GeckoResult<PromptResponse> onAuthPrompt(GeckoSession session, AuthPrompt prompt) { return null; }
    }
}
