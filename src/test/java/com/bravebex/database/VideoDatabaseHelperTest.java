/*
 * Checks the video database helper on the Robolectric application's database. Adding a path a
 * second time leaves only its last type, and a path that was never added reads as null.
 */
package com.bravebex.database;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDatabaseHelperTest {
    /** A path has one row: adding it again replaces its type; an unknown path has none. */
    @Test
    public void addVideoKeepsOneTypePerPath() {
        VideoDatabaseHelper helper = new VideoDatabaseHelper(RuntimeEnvironment.getApplication());
        helper.addVideo("/sdcard/a.mp4", 2);
        // Type 3 over type 2 for the same path: the read below must give 3, not 2, and not fail on
        // a second row.
        helper.addVideo("/sdcard/a.mp4", 3);
        assertEquals(Integer.valueOf(3), helper.getVideoType("/sdcard/a.mp4"));
        assertNull(helper.getVideoType("/sdcard/b.mp4"));
    }
}
