/*
 * Feeds a VIEW intent for a content URI to IntentFilterHelper and reads back the image information
 * it stores. A ContentProvider registered under the intent's authority answers the lookup with one
 * row. The row's columns become fields of the PhotoGallery.ImageInfoData message, which
 * getImageInfoBytes returns serialised. A listener counts how often the helper reports the image
 * as ready.
 */
package com.bravebex.intents;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.bravebex.application.ApplicationConfiguration;
import com.bravebex.image_gallery.data.nano.PhotoGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An image handed over by a VIEW intent is looked up through its content provider and stored as
 * ImageInfoData bytes for the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentFilterHelperTest {
    /** A gallery app's provider holding one image. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are the id, data path, width, height and display name; they come back as
            // rid, dataPath, width, height and title in the message.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "width", "height", "_display_name"});
            // Only a URI whose last segment is 42 gets a row; any other id gives an empty cursor.
            if (uri.getLastPathSegment().equals("42")) cursor.addRow(new Object[]{42, "/storage/emulated/0/DCIM/pano.jpg", 4096, 2048, "pano.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imageFromViewIntentIsReadyForListeners() throws Exception {
        // Initialisation may complete later than this call, so the next line waits in 10 ms steps
        // until isInit holds.
        ApplicationConfiguration.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        while (!ApplicationConfiguration.INSTANCE.isInit()) Thread.sleep(10);
        // Registers the provider under the same authority as the intent's URI, so that resolving
        // the URI reaches it.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // A one-element array, because the lambda cannot assign a local variable.
        int[] ready = {0};
        IntentFilterHelper.addIntentFilterHelperListener(() -> ready[0]++);

        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://test.gallery/images/42"), "image/jpeg");
        IntentFilterHelper.INSTANCE.initializeMediaFilter(intent);

        // The ready count is checked right after initializeMediaFilter returns, so the listener
        // must have run during that call, and only once.
        assertEquals(1, ready[0]);
        PhotoGallery.ImageInfoData image = PhotoGallery.ImageInfoData.parseFrom(IntentFilterHelper.getImageInfoBytes());
        // The provider's int id 42 comes back as the message's long rid.
        assertEquals(42L, image.rid);
        assertEquals("/storage/emulated/0/DCIM/pano.jpg", image.dataPath);
        assertEquals(4096, image.width);
        assertEquals(2048, image.height);
        assertEquals("pano.jpg", image.title);
    }
}
