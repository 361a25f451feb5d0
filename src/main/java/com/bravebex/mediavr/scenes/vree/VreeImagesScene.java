package in.bravebex.vree.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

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
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.vree.ImageItem;
import in.bravebex.vree.R;

import java.util.ArrayList;

/**
 * Shows one bucket's images in a spiral menu; clicking one opens it in VreeFullImageScene.
 */
public class VreeImagesScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect
{
    public VreeImagesScene(SceneManager aSceneManager, ResourcesManager aResourcesManager, SoundManager soundManager)
    {
        super(aSceneManager, aResourcesManager, soundManager);
    }

    /**
     * Copies the list, so later changes to the caller's list do not alter the menu. Showing the
     * empty text needs loadingText, which exists only after onCreate; VreeScene only passes
     * buckets with at least one child.
     */
    public void setItems(ArrayList<ImageItem> items)
    {
        this.items = new ArrayList<ImageItem>(items);

        if(this.items.isEmpty())
            loadingText.setText(resourcesManager.getString(R.string.empty));
    }
    private SpiralMenuControl spiralMenu = null;
    private ArrayList<ImageItem> items = new ArrayList<ImageItem>();

    private TextboxControl loadingText = null;
    private TextboxControl captionBox = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        rotation = (float)Math.PI/4;
        dialogueDistance = 30;

        ImageControl line = new ImageControl();
        Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        line.setBitmap(bitmap);
        // Recycled right after setBitmap, so this relies on the control not drawing from this
        // Bitmap later.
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
    }

    @Override
    public boolean handleBack() {
        if(!super.handleBack())
        {
            soundManager.play(1);
            // When the base class did not handle back, it falls through to the menu's own click
            // action. Back is always reported as handled.
            spiralMenu.performClick();
        }
        return true;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Control getControl()
    {
        return new ImageControl();
    }

    @Override
    public void insertControl(Control control, int index)
    {
        // The cast holds because getControl always returns an ImageControl.
        ImageControl imageControl = (ImageControl)control;
        final ImageItem item = items.get(index);

        imageControl.setIndex(index);
        final Context context = resourcesManager.getContext();
        final ContentResolver resolver = context.getContentResolver();
        imageControl.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap loadBitmap()
            {
                // Thumbnails are fetched lazily by mediaId; when MediaStore returns none,
                // no_preview is used.
                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, item.mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if(thumb == null)
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview);
                return thumb;
            }
        });
    }

    @Override
    public void onClick(Control control) {
        // The timestamp is read as the item index and range-checked, so an out-of-range value is
        // ignored instead of throwing.
        int i = (int)control.getTimestamp();
        if(i>= 0 && i<items.size())
        {
            ImageItem item = items.get(i);

            VreeFullImageScene scene = new VreeFullImageScene(sceneManager, resourcesManager, soundManager);
            scene.setImage(item);
            sceneManager.showScene(scene);
        }
    }

    @Override
    public void onControlSelected(Control control) {
        int i = (int)control.getTimestamp();
        if(i>= 0 && i<items.size())
        {
            ImageItem item = items.get(i);
            captionBox.setText(item.displayName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    	this.slideOffset = 0;
        animateAlpha(1);
    }



        @Override
        protected int[] startDialogue() {
            int[] res = { R.drawable.back_normal };
            return res;
        }

        @Override
        protected int[] showNextDialogue() {
            int[] res = { R.drawable.back_pressed };
            return res;
        }

        @Override
        protected int[] createButtonIndices() {
            int[] res = { 5 };
            return res;
        }

        @Override
        public void onItemClicked(int index) {
            super.onItemClicked(index);
            switch (index) {
                case 0:
                    close();
                    break;
            }
        }
        @Override
        public void update(long timeSpan) {
            super.update(timeSpan);
            // The menu takes input only while the dialogue is collapsed and none is showing.
            spiralMenu.setActive(!expanded && dialogue == null);
        }


}
