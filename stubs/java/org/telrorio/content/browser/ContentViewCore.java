// Stand-in for the content-shell browser engine (renamed package): one page's view glue; no renderer here.
package org.telrorio.content.browser;

import android.content.Context;
import android.view.ActionMode;
import android.view.ViewGroup;

import org.telrorio.content.browser.input.ImeAdapter;
import org.telrorio.content_public.browser.WebContents;
import org.telrorio.ui.base.ViewAndroidDelegate;
import org.telrorio.ui.base.WindowAndroid;

/**
 * Keeps only the container and WebContents given to initialize; getImeAdapter returns null and the
 * other methods do nothing.
 */
public class ContentViewCore {
    private ViewGroup containerView;
    private WebContents webContents;

    public ContentViewCore(Context context, String productVersion) {}

    public void initialize(ViewAndroidDelegate delegate, ViewGroup containerView, WebContents webContents, WindowAndroid window) {
        this.containerView = containerView;
        this.webContents = webContents;
    }

    public void setSelectionPopupControllerForTesting(SelectionPopupController controller) {}
    public void setActionModeCallback(ActionMode.Callback callback) {}
    public WebContents getWebContents() { return webContents; }
    public ViewGroup getContainerView() { return containerView; }
    public ImeAdapter getImeAdapter() { return null; }
    public void onShow() {}
    public void onHide() {}
    public void onPause() {}
    public void onResume() {}
    public void destroy() {}
    public void setAllowJavascriptInterfacesInspection(boolean allow) {}
    public void addJavascriptInterface(Object object, String name) {}
    public void scrollBy(float dx, float dy) {}
}
