/*
 * Supplies one bitmap on demand, called by image controls from a loader thread.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract class ImageProvider {
    public abstract Bitmap getImage() throws IOException;
}
