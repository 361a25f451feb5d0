/*
 * Decodes a PNG that ImageIO writes into a temporary folder, using the bitmap decoder, which
 * reports loaded or error to its listener and exposes the width, height and pixel bytes. The
 * decode finishes off the test thread, so awaitCall polls until the listener has recorded
 * something. Only then are the decoder's getters read.
 */
package com.bravebex.image_gallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The gallery's image decoder as the VR host calls it: a file to raw RGBA pixels, reported on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapDecoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each listener call appends one entry, and awaitCall stops at the first one.
     */
    private final List<String> calls = new ArrayList<>();
    private final BitmapDecoder decoder = new BitmapDecoder(new BitmapDecoderListener() {
        @Override
        public void onLoaded() { calls.add("loaded"); }

        @Override
        public void onError(String errorText) { calls.add("error"); }
    });

    /**
     * Polls up to 200 times, 20 ms apart (about 4 seconds), idling the main looper each time so
     * that a result posted there is delivered. When time runs out it returns quietly, and the
     * assertions that follow fail instead.
     */
    private void awaitCall() throws InterruptedException {
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void decodesImageFileToPixels() throws Exception {
        File image = folder.newFile("photo.png");
        // A 6 by 4 RGB image, all black, written as PNG.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", image);

        decoder.decodeFile(image.getAbsolutePath());
        awaitCall();

        assertEquals(List.of("loaded"), calls);
        assertEquals(6, decoder.getBitmapWidth());
        assertEquals(4, decoder.getBitmapHeight());
        // RGBA is four bytes per pixel: 6 × 4 × 4 = 96 bytes, so the array carries no row padding.
        assertEquals(6 * 4 * 4, decoder.getBitmapBytes().length);
    }
}
