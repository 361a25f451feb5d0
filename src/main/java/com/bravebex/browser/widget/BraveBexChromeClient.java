/*
 * Bridges WebView page events to the rest of the browser. JavaScript alerts and confirms are
 * forwarded as events on the default EventBus together with their JsResult. Title changes notify
 * the page listener and post a result event carrying the current URL. The console, window,
 * custom-view and media callbacks only log before deferring to the base class.
 */
package com.bravebex.browser.widget;

import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravebex.basevr.utils.FdLog;
import com.bravebex.browser.events.BrowserResultEvent;
import com.bravebex.browser.events.IWebBrowserPageListener;
import com.bravebex.browser.events.JSAlertEvent;
import com.bravebex.browser.events.JSConfirmEvent;

import de.greenrobot.event.EventBus;

public class BraveBexChromeClient extends WebChromeClient implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * The default bus, the same instance that onReceivedTitle posts to through
     * EventBus.getDefault().
     */
    protected EventBus eventBus = EventBus.getDefault();

    /**
     * May be null; onReceivedTitle checks it before use.
     */
    private IWebBrowserPageListener pageListener;


    public BraveBexChromeClient(IWebBrowserPageListener pageListener) {
        super();
        this.pageListener = pageListener;

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        FdLog.d(BraveBexChromeClient.class.getCanonicalName(), "onCompletion");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        FdLog.d(BraveBexChromeClient.class.getCanonicalName(), consoleMessage.toString());

        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(final WebView view,
                                  final boolean dialog,
                                  final boolean userGesture,
                                  final Message resultMsg) {
        FdLog.d("onCreateWindow", view.getClass().toString());

        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public void onHideCustomView() {
        FdLog.d("onHideCustomView", "some");
        super.onHideCustomView();
    }

    /**
     * Returning true tells WebView not to show its own dialog, so the JsResult must be settled
     * here. A subscriber receives it in the event and must confirm or cancel it. With no
     * subscriber it is cancelled at once, so the page script is not left waiting.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (eventBus.hasSubscriberForEvent(JSAlertEvent.class)) {
            eventBus.post(new JSAlertEvent(url, message, result));
        } else {
            result.cancel();
        }
        return true;
    }

    /**
     * Same hand-off as onJsAlert, for confirm dialogs; with no subscriber the cancel makes the
     * page's confirm() return false.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if(eventBus.hasSubscriberForEvent(JSConfirmEvent.class)) {
            eventBus.post(new JSConfirmEvent(url, message, result));
        } else {
            result.cancel();
        }

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        FdLog.d(BraveBexChromeClient.class.getCanonicalName(), "onPrepared");
    }

    /**
     * Uses the title callback as the page-change signal; the URL is read from the view, and title
     * itself is not passed on.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(null != pageListener)
            pageListener.onPageChangedEvent(view.getUrl());

        EventBus.getDefault().post(new BrowserResultEvent(1, view.getUrl()));
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        FdLog.d("onShowCustomView", view.getClass().toString());

        super.onShowCustomView(view, callback);
    }
}
