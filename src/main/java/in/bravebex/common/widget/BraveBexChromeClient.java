/*
 * Handles WebView browser-chrome callbacks: most only log and defer to the default behaviour,
 * while each received title is reported as a page change. The listener is fixed at construction,
 * so CustomWebView installs a new instance whenever its listener changes.
 */
package in.bravebex.common.widget;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.IWebBrowserPageListener;
import in.bravebex.common.events.BrowserResultEvent;

public class BraveBexChromeClient extends WebChromeClient
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * May be null; onReceivedTitle then skips the listener but still posts the event.
     */
    private IWebBrowserPageListener pageListener;

    public BraveBexChromeClient(IWebBrowserPageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(getClass().getCanonicalName(), consoleMessage.toString());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(getClass().getCanonicalName(), "onCompletion");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(getClass().getCanonicalName(), "onPrepared");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (pageListener != null) {
            // The view's current URL is reported, not the title, so listeners hear of navigation
            // whenever a page's title arrives.
            pageListener.onPageChanged(view.getUrl());
        }
        // Posted on the default EventBus with code 1 after the listener call, for every title
        // received.
        EventBus.getDefault().post(new BrowserResultEvent(1, view.getUrl()));
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d("onShowCustomView", view.getClass().toString());
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.d("onHideCustomView", "some");
        super.onHideCustomView();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.d("onCreateWindow", view.getClass().toString());
        // The default implementation returns false, so no new window is opened for the request.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
}
