/*
 * Shows a fixed list of image items, the children of one bucket, as thumbnails in a spiral menu
 * with a caption line underneath. The scene is the menu's adapter: getCount and getItem read the
 * copied list, createControl makes image controls, and bindControl gives each control its list
 * index as uid plus a provider that fetches a MediaStore thumbnail. The menu's select callback
 * writes the item's name into the caption, and its click callback opens a VreeFullImageScene for
 * that item. Input reaches the menu only through onClick, and only while onUpdate keeps the menu
 * enabled.
 */
package com.bravebex.mediavr.scenes.vree;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.bravebex.mediavr.MenuAdapter;
import com.bravebex.mediavr.R;
import com.bravebex.mediavr.SpiralMenuControl;
import in.bravebex.vree.ImageItem;

import java.util.ArrayList;

public class VreeImagesScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect
{
    public VreeImagesScene(@NonNull BravebexContext bravebexContext)
    {
        super(bravebexContext);
    }

    /**
     * Copies the list, so later changes to the caller's list do not alter the menu. It runs
     * before onCreate, which shows the empty text for an empty list; VreeScene only passes
     * buckets with at least one child.
     */
    public void setItems(ArrayList<ImageItem> items)
    {
        this.items = new ArrayList<ImageItem>(items);
    }
    private SpiralMenuControl spiralMenu = null;
    /**
     * Starts as an empty list, so a scene created without setItems shows the empty message and a
     * menu with no entries.
     */
    private ArrayList<ImageItem> items = new ArrayList<ImageItem>();

    /**
     * Holds the empty message or a blank, never loading progress. This scene gets its list before
     * onCreate and has nothing to load.
     */
    private TextboxControl loadingText = null;
    private TextboxControl captionBox = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        setRangeY((float)Math.PI/4);

        // Vertical layout: the menu sits at y -6, this bar at -8, and the caption below it at -10.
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
        // An ARGB value with alpha 0, so the box has a fully transparent background and only its
        // text shows.
        captionBox.setBackgroundColor(0x00000000);
        addControl(captionBox);


        spiralMenu = new SpiralMenuControl.Builder(getBravebexContext()).build(R.drawable.main_menu_select);
        spiralMenu.setZ(0);
        spiralMenu.setY(-6);
        // From here on the menu reads its entries through getCount, getItem, createControl and
        // bindControl below.
        spiralMenu.setAdapter(this);

        loadingText = new TextboxControl();
        loadingText.setSize(30, 1);
        loadingText.setPivot(0.5f, 0.5f);
        loadingText.setPosition(0, 0, 0);
        loadingText.setGravityCenter();
        loadingText.setBackgroundColor(0x00000000);
        loadingText.setText(items.isEmpty() ? getString(R.string.mediavr_empty) : "");

        addControl(loadingText);

        // Selection updates the caption in selected. A menu click opens the full image in click.
        spiralMenu.setOnItemSelectedListener(this);
        spiralMenu.setOnClickListener(this);
        addControl(spiralMenu);
    }

    @Override
    public boolean onClick(@Nullable Control control) {
        if(!super.onClick(control) && spiralMenu.isEnable())
        {
            getEventBus().post(new SoundEvent(1));
            // When the base class did not take the click, it falls through to the menu's own
            // click action. The click is always reported as handled.
            spiralMenu.click();
        }
        return true;
    }

    @Override
    public int getCount()
    {
        // The list is replaced only by setItems, so the count stays fixed for the life of the
        // scene once it is created.
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The position is not range-checked, so an index outside 0..count-1 throws from
        // ArrayList.get.
        return items.get(position);
    }

    @Override
    public Control createControl()
    {
        return new ImageControl();
    }

    @Override
    public void bindControl(Control control, int index)
    {
        // The cast holds because createControl always returns an ImageControl.
        ImageControl imageControl = (ImageControl)control;
        final ImageItem item = items.get(index);

        // The uid carries the list index, which click and selected read back to find the item.
        imageControl.setUid(index);
        final Context context = getResourcesManager().getContext();
        final ContentResolver resolver = context.getContentResolver();
        imageControl.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap getImage()
            {
                // The thumbnail is looked up by the item's mediaId each time the provider is asked
                // for an image. A null result, such as no thumbnail for that id, falls back to the
                // placeholder drawable.
                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, item.mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if(thumb == null)
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.mediavr_no_preview);
                return thumb;
            }
        });
    }

    @Override
    public void click(Control control) {
        // The uid is read as the item index and range-checked, so an out-of-range value is
        // ignored instead of throwing.
        int i = (int)control.getUid();
        if(i>= 0 && i<items.size())
        {
            ImageItem item = items.get(i);

            // A new full-image scene is built on every click. setImage comes before show, so the
            // scene's loader thread finds its image set.
            VreeFullImageScene scene = new VreeFullImageScene(getBravebexContext());
            scene.setImage(item);
            show(scene);
        }
    }

    @Override
    public void selected(Control control) {
        int i = (int)control.getUid();
        if(i>= 0 && i<items.size())
        {
            ImageItem item = items.get(i);
            // The caption always shows the most recently selected item's name. Nothing here clears
            // it.
            captionBox.setText(item.displayName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start fades the scene in from fully transparent.
        setAlpha(0);
        setTargetAlpha(1f);
    }



        @Override
        protected ArrayList<ActionItem> getActions() {
            ArrayList<ActionItem> res = new ArrayList<>();
            // The single back action. Its id 0 matches the only case in onActionClicked.
            res.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
            return res;
        }

        @Override
        public void onActionClicked(int index) {
            super.onActionClicked(index);
            switch (index) {
                case 0:
                    onBack();
                    break;
            }
        }
        @Override
        public void onUpdate(long timeSpan) {
            super.onUpdate(timeSpan);
            // The menu takes input only while the actions are hidden and no dialogue is showing.
            spiralMenu.setEnable(!actionsVisible && !hasCurrentDialogue());
        }


}
