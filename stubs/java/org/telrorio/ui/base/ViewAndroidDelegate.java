// Stand-in for the content-shell browser engine (renamed package): gives the engine the view that hosts a page.
package org.telrorio.ui.base;

import android.view.ViewGroup;

public abstract class ViewAndroidDelegate {
    public abstract ViewGroup getContainerView();
}
