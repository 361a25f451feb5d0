/*
 * Lists the device's images grouped by MediaStore bucket, with one spiral-menu entry per bucket,
 * and opens a VreeImagesScene with that bucket's images on click. onCreate builds the controls and
 * starts a thread that runs loadImages, which queries the buckets and then each bucket's images
 * into allImages. The same thread then runs applyFilter, which derives visibleImages for the menu.
 * The scene is its own menu adapter and select/click listener, and every adapter call reads
 * visibleImages. The panoramic action switches between all buckets and only those whose chosen
 * representative is panoramic, refiltering the already loaded list.
 */
package com.bravebex.mediavr.scenes.vree;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.ImageProvider;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlSelect;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.mediavr.MenuAdapter;
import com.bravebex.mediavr.R;
import com.bravebex.mediavr.SpiralMenuControl;
import in.bravebex.vree.ImageItem;

import java.util.ArrayList;
import java.util.HashSet;

public class VreeScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
    public VreeScene(@NonNull BravebexContext bravebexContext)
    {
        super(bravebexContext);
    }
    private SpiralMenuControl spiralMenu = null;
    /**
     * Every bucket that has at least one image, unfiltered. It is assigned once, at the end of
     * each loadImages call, from the loader thread. applyFilter also reads it on the thread that
     * handles action clicks, hence volatile.
     */
    private volatile ArrayList<ImageItem> allImages = new ArrayList<ImageItem>();
    /**
     * The filtered subset the menu shows. applyFilter replaces it whole and never edits it in
     * place.
     */
    private ArrayList<ImageItem> visibleImages = new ArrayList<ImageItem>();

    private TextboxControl loadingText = null;
    private TextboxControl captionBox = null;

    /**
     * Starts true, so the first list holds only buckets whose representative is panoramic.
     */
    private boolean panoramicMode = true;
    private boolean homeEnabled = true;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Vertical layout: the menu sits at y -6, this bar at -8, and the caption below it at -10.
        setRangeY((float)Math.PI/4);

        SpriteControl line = new SpriteControl();
        line.setSprite(getResourcesManager().getSprite("menu_bar"));
        line.setSize(30, 0.08f);
        line.setPivot(0.5f, 0.5f);
        line.setPosition(0, -8, 0);
        line.setSortIndex(20);
        addControl(line);

        captionBox = new TextboxControl();
        captionBox.setSize(30, 1.5f);
        captionBox.setSortIndex(11);
        captionBox.setPivot(0.5f, 0.5f);
        captionBox.setPosition(0, -10, 1);
        captionBox.setGravityCenter();
        // An ARGB value with alpha 0, giving a fully transparent background behind the text.
        captionBox.setBackgroundColor(0x00000000);
        addControl(captionBox);


        spiralMenu = new SpiralMenuControl.Builder(getBravebexContext()).build(R.drawable.main_menu_select);
        spiralMenu.setZ(0);
        spiralMenu.setY(-6);
        spiralMenu.setAdapter(this);

        loadingText = new TextboxControl();
        loadingText.setSize(30, 1);
        loadingText.setPivot(0.5f, 0.5f);
        loadingText.setPosition(0, 0, 0);
        loadingText.setGravityCenter();
        loadingText.setBackgroundColor(0x00000000);
        // Stays on screen until applyFilter replaces it with the empty message or a blank.
        loadingText.setText(getString(R.string.mediavr_loading));

        addControl(loadingText);

        spiralMenu.setOnItemSelectedListener(this);
        spiralMenu.setOnClickListener(this);
        addControl(spiralMenu);

        // Loading runs on its own thread. applyFilter afterwards swaps in a new visibleImages list
        // rather than editing the one that getCount and bindControl read.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The order matters: applyFilter reads allImages, which loadImages assigns only
                // once it has finished.
                loadImages();
                applyFilter();
            }
        }).start();
    }

    /**
     * Always returns a new list, so the caller can swap it in without touching the list the menu
     * is reading. For example, with three buckets of which only one has a panoramic child,
     * panoramic mode yields one entry and the other mode yields all three.
     */
    private ArrayList<ImageItem> filterImages(ArrayList<ImageItem> items)
    {
        ArrayList<ImageItem> result;
        if(!panoramicMode)
            result = new ArrayList<ImageItem>(items);
        else
        {
            result = new ArrayList<ImageItem>();
            for (ImageItem item:items)
            {
                // panoramic on a bucket is true only when chooseRepresentative found a panoramic
                // child.
                if(item.panoramic)
                    result.add(item);
            }
        }
        return result;
    }

    final void applyFilter()
    {
        // allImages is read once here, so a load that finishes later is picked up only by the next
        // applyFilter call.
        visibleImages = filterImages(allImages);

        // The message is shown only when the filtered list is empty. Otherwise it is cleared to
        // make room for the menu.
        loadingText.setText(visibleImages.isEmpty() ? getString(R.string.mediavr_empty) : "");
        // Passes this scene to the menu again after the list swap, so that the menu reads from the
        // new visibleImages.
        if(spiralMenu != null)
            spiralMenu.setAdapter(this);
    }

    @Override
    public boolean onClick(@Nullable Control control)
    {
        // A click the base class did not take goes to the menu only while the menu is enabled.
        // Either way the click counts as handled.
        if(!super.onClick(control) && spiralMenu.isEnable())
        {
            getEventBus().post(new SoundEvent(1));
            spiralMenu.click();
        }
        return true;
    }

    final void loadImages()
    {
            // Filled into a new list so a repeated load does not duplicate buckets and readers
            // never see a half-built list.
            ArrayList<ImageItem> loaded = new ArrayList<ImageItem>();
            ArrayList<ImageItem> buckets = new ArrayList<ImageItem>();
            HashSet<String> bucketIds = new HashSet<String>();
            Cursor cursor = null;
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getResourcesManager().getContext().getContentResolver();
            try
            {
                // Only the columns needed to name a bucket and pick its newest row are requested.
                // The images themselves are fetched per bucket in loadBucketImages.
                String[] projection = { "bucket_id", "bucket_display_name", "datetaken", MediaStore.Images.Media._ID};
                String orderBy = "datetaken DESC";
                // MediaStore takes no GROUP BY in the selection from Android 10 on, so the rows
                // come newest first and the first row of each bucket stands for it below.
                cursor = cr.query(images, projection, null, null, orderBy);
                // Logs -1 when the query returned no cursor.
                Log.i("ListingImages", " query count="+(cursor!=null ? cursor.getCount() : -1));

                // moveToFirst is false for an empty result, which leaves buckets empty and so
                // leads to an empty allImages.
                if (cursor != null && cursor.moveToFirst()) {

                    int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int nameColumn = cursor.getColumnIndex("bucket_display_name");
                    int bucketColumn = cursor.getColumnIndex("bucket_id");

                    do {
                        // HashSet.add returns false for a bucket id already seen, so only the
                        // first, newest row of each bucket creates an entry. For rows from buckets
                        // A, B, A, the result is buckets A and B, each holding the _ID and bucket
                        // name of its first row.
                        if(bucketIds.add(cursor.getString(bucketColumn)))
                            buckets.add(new ImageItem(
                                    cursor.getInt(thumbColumn),
                                    cursor.getString(nameColumn),
                                    cursor.getString(bucketColumn)
                            ));
                    }
                    while (cursor.moveToNext());
                }
            }
            catch (Exception ex) {
                // Any failure during the query or the row loop keeps the buckets collected so far.
                // The cursor is still closed in finally.
                ex.printStackTrace();
                Log.e("ListingImages",ex.toString());
            }
            finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

            // Each bucket is queried again for its images. Buckets that come back with no images
            // are left out of loaded, and the others pick their representative from those images.
            for(ImageItem bucket : buckets)
                if(loadBucketImages(bucket, cr))
                {
                    bucket.chooseRepresentative();
                    loaded.add(bucket);
                }
            // The complete list is published in one assignment, so readers see either the old list
            // or the new one.
            allImages = loaded;
    }

    private boolean loadBucketImages(ImageItem bucket, ContentResolver cr)
    {
        // Clearing first means loading the same bucket again replaces its children rather than
        // appending to them.
        bucket.children.clear();
        Cursor cursor = null;
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try
        {
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DISPLAY_NAME };
            // The bucket id is passed as a selection argument instead of being spliced into the
            // clause text.
            String selectionClause = MediaStore.Images.Media.BUCKET_ID + " = ?";
            cursor = cr.query(images, projection, selectionClause, new String[]{bucket.bucketId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null && cursor.moveToFirst())
            {
                int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

                do {
                    // Each child gets its panoramic flag from the width and height read here, in
                    // newest-first order. chooseRepresentative later depends on that order.
                    bucket.children.add(new ImageItem(
                            cursor.getLong(thumbColumn),
                            cursor.getString(pathColumn),
                            cursor.getString(nameColumn),
                            cursor.getInt(widthColumn),
                            cursor.getInt(heightColumn)
                    ));
                }
                while (cursor.moveToNext());
            }
        }

        catch (Exception ex) {
            // A failure part way through keeps the children read so far, so the bucket is still
            // listed if at least one child was added.
            ex.printStackTrace();
            Log.e("ListingImages",ex.toString());
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // True only when at least one image was added.
        return !bucket.children.isEmpty();
    }
    @Override
    public int getCount()
    {
        return visibleImages.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The position is not range-checked, so an index outside the current visibleImages throws
        // from ArrayList.get.
        return visibleImages.get(position);
    }

    @Override
    public Control createControl()
    {
        return new ImageControl();
    }

    @Override
    public void bindControl(Control control, int index)
    {
        ImageControl imageControl = (ImageControl)control;
        final ImageItem item = visibleImages.get(index);

        // The uid is an index into visibleImages as it was at bind time. After applyFilter swaps
        // the list, click and selected resolve it against the new list.
        imageControl.setUid(index);
        final Context context = getResourcesManager().getContext();
        final ContentResolver resolver = context.getContentResolver();
        imageControl.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap getImage()
            {
                // The bucket's mediaId comes from its newest row, not from chooseRepresentative.
                // The thumbnail can therefore show a different image than the representative path.
                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, item.mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if(thumb == null)
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.mediavr_no_preview);
                return thumb;
            }
        });
    }

    @Override
    public void click(Control control) {
        // The range check keeps a uid that is no longer valid, for example after a refilter
        // shrinks the list, from throwing.
        int i = (int)control.getUid();
        if(i>= 0 && i<visibleImages.size())
        {
            ImageItem item = visibleImages.get(i);

            VreeImagesScene scene = new VreeImagesScene(getBravebexContext());
            // setItems copies the children, so a later load that clears and refills this bucket
            // does not change the scene already opened.
            scene.setItems(item.children);
            show(scene);
        }
    }
    @Override
    public void selected(Control control) {
        int i = (int)control.getUid();
        if(i>= 0 && i<visibleImages.size())
        {
            ImageItem item = visibleImages.get(i);
            // The caption shows the bucket's display name from its first, newest row.
            captionBox.setText(item.displayName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setAlpha(0);
        // Each start fades the scene in from fully transparent.
        setTargetAlpha(1f);
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        // onActionClicked treats 0 as home, 1 as the filter toggle and 2 as the tutorial.
        // homeEnabled false leaves the home action out.
        ArrayList<ActionItem> res = new ArrayList<>();
        if(homeEnabled)
            res.add(new ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(R.string.common_actionbar_home)));
        // The toggle's icon and label reflect the mode currently in force.
        res.add(panoramicMode ? new ActionItem(1, R.drawable.mediavr_panoramic_normal, R.drawable.mediavr_panoramic_pressed, getString(R.string.mediavr_panoramic))
                : new ActionItem(1, R.drawable.mediavr_spherical_normal, R.drawable.mediavr_spherical_pressed, getString(R.string.mediavr_spherical)));
        res.add(new ActionItem(2, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.common_actionbar_tutorial)));
        return res;
    }

    @Override
    public void onActionClicked(int index) {
        super.onActionClicked(index);
        switch (index) {
            case 0:
                onBack();
                break;
            case 1:
                // updateActions swaps the panoramic/spherical icon to match the new mode. The
                // menu is then refiltered from allImages without querying again.
                panoramicMode = !panoramicMode;
                updateActions();
                applyFilter();
                break;
            case 2:
                // The tutorial scene itself comes from getTutorial.
                showTutorial();
                break;

        }
    }
    @Override
    public void onUpdate(long timeSpan) {
        super.onUpdate(timeSpan);
        // Same rule as VreeImagesScene: while the actions are visible or a dialogue is up, the
        // menu ignores input.
        spiralMenu.setEnable(!actionsVisible && !hasCurrentDialogue());
    }

    /**
     * Once true, isTutorialShown stops reading the stored property.
     */
    private boolean tutorialShown = false;

    @Override
    public boolean isTutorialShown() {
        // The first call returns the stored "tutorial_vree" property, or false when it is not set.
        // Every later call returns true without reading it.
        boolean result = true;
        if(!tutorialShown)
        {
            tutorialShown = true;
            result = getResourcesManager().getProperty("tutorial_vree", false);
        }
        return result;
    }

    @Override
    public Scene getTutorial() {
        VreeTutorialScene scene = new VreeTutorialScene(getBravebexContext());
        // The tag matches the property key that isTutorialShown reads.
        scene.setTag("tutorial_vree");
        return scene;
    }
}
