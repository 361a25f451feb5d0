/*
 * Runs the Gallery and Images 360 apps in the VR host against a media-store content provider
 * backed by an in-memory SQLite images table of three rows. Each test opens the app with open,
 * which pages through its tutorial, and waits with awaitShowing for the bucket list. A Cardboard
 * trigger picks the selected bucket, the test waits for the image list, and a second trigger opens
 * the image, whose path is read by reflection. The provider is registered under
 * MediaStore.AUTHORITY in setUp, before the host starts, so the scenes' queries reach it.
 */
package com.bravebex.mediavr.scenes;

import static com.bravebex.main.scenes.HomeScenesTest.fieldOf;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravebex.VrHost;
import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.intents.IntentFilterHelperTest;
import com.bravebex.main.environment.MainModuleConfigurationEvent;
import com.bravebex.mediavr.scenes.gallery.GalleryFullImageScene;
import com.bravebex.mediavr.scenes.gallery.GalleryImagesScene;
import com.bravebex.mediavr.scenes.gallery.GalleryScene;
import com.bravebex.mediavr.scenes.gallery.GalleryTutorialScene;
import com.bravebex.mediavr.scenes.vree.VreeFullImageScene;
import com.bravebex.mediavr.scenes.vree.VreeImagesScene;
import com.bravebex.mediavr.scenes.vree.VreeScene;
import com.bravebex.mediavr.scenes.vree.VreeTutorialScene;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Gallery and Images 360 from the home Apps tab: each shows its tutorial, lists the buckets of the
 * device's media store, then a bucket's images, and opens one (an image viewed with the shell:
 * ShellViewIntentTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravebex.basevr.framework.animation")
public class ImageScenesTest {
    /** The device's media store: an images table that answers the caller's SQL, checked as strictly as Android's. */
    public static class Media extends IntentFilterHelperTest.Gallery {
        /**
         * An in-memory database with no cursor factory; the table lives only as long as this
         * provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // Columns have no declared types, so SQLite keeps values as inserted: integers for
            // ids, sizes and datetaken, text for paths and bucket ids.
            db.execSQL("CREATE TABLE images (_id, _data, width, height, _display_name, bucket_id, bucket_display_name, datetaken)");
            // Camera (b1) holds a.jpg taken at 300 and b.jpg at 100, Download (b2) the 4096x2048
            // pano.jpg at 200; newest first thus puts Camera before Download and a.jpg before
            // b.jpg, and only pano.jpg is 2:1, the one Images 360 is expected to list.
            Object[][] rows = {{1, "/sdcard/DCIM/a.jpg", 640, 480, "a.jpg", "b1", "Camera", 300},
                    {2, "/sdcard/DCIM/b.jpg", 640, 480, "b.jpg", "b1", "Camera", 100},
                    {3, "/sdcard/Download/pano.jpg", 4096, 2048, "pano.jpg", "b2", "Download", 200}};
            for (Object[] row : rows) db.execSQL("INSERT INTO images VALUES (?, ?, ?, ?, ?, ?, ?, ?)", row);
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder images = new SQLiteQueryBuilder();
            images.setTables("images");
            // Both strict flags make the builder validate the caller's projection and selection
            // before running them, so a query the device's provider would refuse fails here too.
            images.setStrict(true);
            images.setStrictGrammar(true);
            // No group-by or having; sort passes straight through, so the scenes' own ORDER BY
            // decides bucket and image order.
            return images.query(db, projection, selection, args, null, null, sort);
        }
    }

    @Before
    public void setUp() {
        // Points the API and asset roots at loopback so these scenes make no outside request.
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Registered under the media store authority so MediaStore content URIs resolve to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void galleryListsBucketsNewestFirstThenImagesAndOpensOne() {
        MainActivity activity = VrHost.start();
        open(activity, MainModuleConfigurationEvent.Companion.getAPP_GALLERY(), GalleryTutorialScene.class);
        // getCount 2 is the two buckets; Camera, newest at 300 against Download's 200, is the
        // selected first one whose name the title shows.
        assertEquals(2, awaitShowing(activity, GalleryScene.class, "Camera").getCount());
        // The trigger opens whatever the scene has selected, here the Camera bucket.
        activity.onCardboardTrigger();
        // Camera has two images, with a.jpg (300) selected ahead of b.jpg (100).
        assertEquals(2, awaitShowing(activity, GalleryImagesScene.class, "a.jpg").getCount());
        activity.onCardboardTrigger();
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof GalleryFullImageScene);
        Scene full = activity.getSceneManager().getActiveScene();
        // fieldOf reads the private item field by reflection; the cast to the gallery module's
        // ImageItem gives its path.
        assertEquals("/sdcard/DCIM/a.jpg", ((in.bravebex.gallery.ImageItem) fieldOf(GalleryFullImageScene.class, full, "item")).path);
    }

    @Test
    public void images360ListsBucketsWithPanoramasAndOpensOne() {
        MainActivity activity = VrHost.start();
        open(activity, MainModuleConfigurationEvent.Companion.getAPP_IMAGES_360(), VreeTutorialScene.class);
        // Only the Download bucket, holding the 2:1 panorama, is listed.
        assertEquals(1, awaitShowing(activity, VreeScene.class, "Download").getCount());
        activity.onCardboardTrigger();
        assertEquals(1, awaitShowing(activity, VreeImagesScene.class, "pano.jpg").getCount());
        activity.onCardboardTrigger();
        VrHost.until(activity, () -> activity.getSceneManager().getActiveScene() instanceof VreeFullImageScene);
        Scene full = activity.getSceneManager().getActiveScene();
        // The Vree scene keeps its image in a field named image, with its own ImageItem type.
        assertEquals("/sdcard/Download/pano.jpg", ((in.bravebex.vree.ImageItem) fieldOf(VreeFullImageScene.class, full, "image")).path);
    }

    /** Opens the app from the Apps tab and finishes the tutorial it shows on a first opening. */
    private static void open(MainActivity activity, int app, Class<? extends TutorialScene> tutorial) {
        VrHost.openApp(activity, app);
        // isInstance is false on a null dialogue, so this also waits for the tutorial to appear at
        // all.
        VrHost.until(activity, () -> tutorial.isInstance(VrHost.dialogue(activity.getSceneManager().getActiveScene())));
        TutorialScene shown = (TutorialScene) VrHost.dialogue(activity.getSceneManager().getActiveScene());
        // One action-1 click per page, so the click on the final page finishes the tutorial
        // whatever its page count.
        for (int page = 0; page < shown.getPages(); page++) shown.onActionClicked(1); // next ... finish
        VrHost.until(activity, () -> VrHost.dialogue(activity.getSceneManager().getActiveScene()) == null);
    }

    /** The active scene once it is of the type and its title shows the selected item's name. */
    private static <T extends Scene> T awaitShowing(MainActivity activity, Class<T> type, String title) {
        // The type alone holds as soon as the scene switches; the title textbox names the selected
        // item only once the list is loaded, so both are required.
        VrHost.until(activity, () -> type.isInstance(activity.getSceneManager().getActiveScene())
                && VrHost.find(activity.getSceneManager().getActiveScene(), TextboxControl.class).stream().anyMatch(t -> title.equals(t.getText())));
        return type.cast(activity.getSceneManager().getActiveScene());
    }
}
