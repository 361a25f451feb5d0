package in.bravebex.vree.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.SpiralMenuControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.vree.ImageItem;
import in.bravebex.vree.R;

import java.util.ArrayList;

/**
 * The top-level gallery has one menu entry per media bucket, each shown through a representative
 * image. It is filtered to panoramas by default.
 */
public class VreeScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
    public VreeScene(SceneManager aSceneManager, ResourcesManager aResourcesManager, SoundManager soundManager)
    {
        super(aSceneManager, aResourcesManager, soundManager);
    }
    private SpiralMenuControl spiralMenu = null;
    private ArrayList<ImageItem> allImages = new ArrayList<ImageItem>();
    private ArrayList<ImageItem> visibleImages = new ArrayList<ImageItem>();

    private TextboxControl loadingText = null;
    private TextboxControl captionBox = null;

    /**
     * Starts filtered: only buckets whose representative is panoramic are listed.
     */
    private boolean panoramicMode = true;
    private boolean homeEnabled = true;

    @Override
    public void onCreate()
    {
        super.onCreate();
        rotation = (float)Math.PI/4;
        dialogueDistance = 30;

        ImageControl line = new ImageControl();
        Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        line.setBitmap(bitmap);
        bitmap.recycle();
        line.setSize(30, 0.08f);
        line.setPivot(0.5f, 0.5f);
        line.setPosition(0, -8, 0);
        line.setZOrder(20);
        addControl(line);

        captionBox = new TextboxControl();
        captionBox.setSize(30, 1.5f);
        captionBox.setZOrder(11);
        captionBox.setPivot(0.5f, 0.5f);
        captionBox.setPosition(0, -10, 1);
        captionBox.setCentered();
        captionBox.setBackgroundColor(0x00000000);
        addControl(captionBox);


        spiralMenu = new SpiralMenuControl.Builder(resourcesManager).build(R.drawable.menu_select);
        spiralMenu.setZ(0);
        spiralMenu.setY(-6);
        spiralMenu.setAdapter(this);

        loadingText = new TextboxControl();
        loadingText.setSize(30, 1);
        loadingText.setPivot(0.5f, 0.5f);
        loadingText.setPosition(0, 0, 0);
        loadingText.setCentered();
        loadingText.setBackgroundColor(0x00000000);
        loadingText.setText(resourcesManager.getString(R.string.loading));

        spiralMenu.setTextbox(loadingText);

        spiralMenu.setSelectListener(this);
        spiralMenu.setOnClickListener(this);
        addControl(spiralMenu);

        // Loading runs on its own thread. applyFilter afterwards swaps in a new visibleImages list
        // rather than editing the one that getCount and insertControl read.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loadImages();
                applyFilter();
            }
        }).start();
    }

    /**
     * Always returns a new list, never the argument itself.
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
                // A bucket is panoramic only if chooseRepresentative found a panoramic child, so
                // this keeps buckets holding at least one panorama.
                if(item.panoramic)
                    result.add(item);
            }
        }
        return result;
    }

    final void applyFilter()
    {
        visibleImages = filterImages(allImages);

        if(visibleImages.isEmpty())
            loadingText.setText(resourcesManager.getString(R.string.empty));
        if(spiralMenu != null)
            spiralMenu.requestLayout();
    }

    @Override
    public boolean handleBack()
    {
        if(!super.handleBack())
        {
            soundManager.play(1);
            spiralMenu.performClick();
        }
        return true;
    }

    final void loadImages()
    {
            // Cleared first so a repeated load does not duplicate buckets.
            allImages.clear();
            ArrayList<ImageItem> buckets = new ArrayList<ImageItem>();
            Cursor cursor = null;
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = resourcesManager.getContext().getContentResolver();
            try
            {
                String[] projection = { "bucket_id", "bucket_display_name", "datetaken", MediaStore.Images.Media._ID};
                String orderBy = "MAX(datetaken) DESC";
                // the selection closes the WHERE clause to group the images by bucket
                cursor = cr.query(images, projection, "1) GROUP BY 1,(2", null, orderBy);
                Log.i("ListingImages", " query count="+(cursor!=null ? cursor.getCount() : -1));

                // A null or empty cursor leaves no buckets, so the menu ends up empty.
                if (cursor != null && cursor.moveToFirst()) {

                    int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int nameColumn = cursor.getColumnIndex("bucket_display_name");
                    int bucketColumn = cursor.getColumnIndex("bucket_id");

                    do {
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
                // Errors are logged and swallowed; buckets read before the failure are still
                // loaded below.
                ex.printStackTrace();
                Log.e("ListingImages",ex.toString());
            }
            finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

            // Children must be loaded before chooseRepresentative. Buckets without any child are
            // dropped, which VreeImagesScene.setItems relies on.
            for(ImageItem bucket : buckets)
                if(loadBucketImages(bucket, cr))
                {
                    bucket.chooseRepresentative();
                    allImages.add(bucket);
                }
    }

    /**
     * Fills bucket.children newest first by DATE_TAKEN, so the representative is the newest
     * panorama, else the newest image with a path. Returns false when no row was read, including
     * after a query failure.
     */
    private boolean loadBucketImages(ImageItem bucket, ContentResolver cr)
    {
        // Cleared so loading the same bucket again does not duplicate children.
        bucket.children.clear();
        Cursor cursor = null;
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try
        {
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DISPLAY_NAME };
            String selectionClause = MediaStore.Images.Media.BUCKET_ID + " = ?";
            // The bucket id is passed as a bound argument, not spliced into the SQL.
            cursor = cr.query(images, projection, selectionClause, new String[]{bucket.bucketId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null && cursor.moveToFirst())
            {
                int thumbColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

                do {
                    // Panoramic status comes only from the stored WIDTH and HEIGHT, not from the
                    // file itself.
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
            ex.printStackTrace();
            Log.e("ListingImages",ex.toString());
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return !bucket.children.isEmpty();
    }
    @Override
    public int getCount()
    {
        return visibleImages.size();
    }

    @Override
    public Control getControl()
    {
        return new ImageControl();
    }

    @Override
    public void insertControl(Control control, int index)
    {
        ImageControl imageControl = (ImageControl)control;
        final ImageItem item = visibleImages.get(index);

        imageControl.setIndex(index);
        final Context context = resourcesManager.getContext();
        final ContentResolver resolver = context.getContentResolver();
        imageControl.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap loadBitmap()
            {
                // The bucket's mediaId comes from the grouped row, not from chooseRepresentative.
                // The thumbnail can therefore show a different image than the representative path.
                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, item.mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if(thumb == null)
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview);
                return thumb;
            }
        });
    }

    @Override
    public void onClick(Control control) {
        int i = (int)control.getTimestamp();
        if(i>= 0 && i<visibleImages.size())
        {
            ImageItem item = visibleImages.get(i);

            VreeImagesScene scene = new VreeImagesScene(sceneManager,resourcesManager, soundManager);
            scene.setItems(item.children);
            sceneManager.showScene(scene);
        }
    }
    @Override
    public void onControlSelected(Control control) {
        int i = (int)control.getTimestamp();
        if(i>= 0 && i<visibleImages.size())
        {
            ImageItem item = visibleImages.get(i);
            captionBox.setText(item.displayName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        slideOffset = 0;
        animateAlpha(1);
    }

    @Override
    protected int[] startDialogue() {
        // onItemClicked treats 0 as home, 1 as the filter toggle and 2 as the tutorial;
        // showNextDialogue keeps the same order. homeEnabled false puts -1 in the home slot.
        int[] res = { homeEnabled ? R.drawable.home_normal : -1, panoramicMode ? R.drawable.panoramic_normal : R.drawable.spherical_normal, R.drawable.tutorial_icon_normal};
        return res;
    }

    @Override
    protected int[] showNextDialogue() {
        int[] res = { homeEnabled ? R.drawable.home_pressed : -1, panoramicMode ? R.drawable.panoramic_pressed : R.drawable.spherical_pressed, R.drawable.tutorial_icon_pressed };
        return res;
    }

    @Override
    protected int[] createButtonIndices() {
        int[] res = { 5, 1, 0 };
        return res;
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        switch (index) {
            case 0:
                close();
                break;
            case 1:
                // rebuildButtons swaps the panoramic/spherical icon to match the new mode. The
                // menu is then refiltered from allImages without querying again.
                panoramicMode = !panoramicMode;
                rebuildButtons();
                applyFilter();
                break;
            case 2:
                showDefaultDialogue();
                break;

        }
    }
    @Override
    public void update(long timeSpan) {
        super.update(timeSpan);
        spiralMenu.setActive(!expanded && dialogue == null);
    }

    private boolean tutorialShown = false;

    /**
     * The first call returns the stored tutorial_vree flag (false if unset); every later call
     * returns true.
     */
    @Override
    public boolean needsDefaultDialogue() {
        boolean result = true;
        if(!tutorialShown)
        {
            tutorialShown = true;
            result = resourcesManager.getBooleanProperty("tutorial_vree", false);
        }
        return result;
    }

    @Override
    public Scene getNextScene() {
        VreeTutorialScene scene = new VreeTutorialScene(sceneManager, resourcesManager, soundManager);
        scene.setSoundPath("tutorial_vree");
        return scene;
    }
}
