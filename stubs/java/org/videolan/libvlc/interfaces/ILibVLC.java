// Stand-in for libVLC 3.x (org.videolan.libvlc.interfaces.ILibVLC): the instance type Media takes.
package org.videolan.libvlc.interfaces;

import android.content.Context;

public interface ILibVLC {
    Context getAppContext();

    void release();

    boolean isReleased();
}
