/*
 * Builds a two-page tutorial for the gallery. fillPage maps page indexes 0 and 1 to two builders,
 * which matches the count of two that getPages returns. Each page adds an icon, a title, a picture
 * and a caption, all centered horizontally in the layout. When the tutorial finishes, any key
 * given through setTag is stored as a true property in the resources manager, and then the base
 * finish runs.
 */
package com.bravebex.mediavr.scenes.gallery;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.mediavr.R;

public class GalleryTutorialScene extends TutorialScene{

    /**
     * Property key set by setTag; null or empty means onFinish stores nothing.
     */
    protected String tag = null;

    /**
     * Constructs a new Scene object.
     *  @param context BravebexContext instance
     */
    public GalleryTutorialScene(@NonNull BravebexContext context) {
        super(context);
    }

    private void fillPage1(FrameLayout layout){
        // Half the layout's width and height. The pivot of 0.5 centers each control on x = w. The
        // 5-unit panel is centered at h+0.5, so it spans h-2 to h+3, and the caption at h+3.5 sits
        // half a unit past that edge.
        float w = layout.getWidth()/2f;
        float h = layout.getHeight()/2f;

        ImageControl circle = new ImageControl();
        circle.setPivot(0.5f, 0.5f);
        circle.setSize(1, 1);
        circle.setPosition(w, 2, 0);
        circle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_inform_icon));
        layout.addControl(circle);

        addText(layout, getString(R.string.mediavr_tutorial_activity_panel_title), 1.3f, w, 4, Color.WHITE);

        ImageControl panel = new ImageControl();
        panel.setPivot(0.5f, 0.5f);
        panel.setSize(5, 5);
        panel.setPosition(w, h+0.5f, 0);
        panel.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_activity_panel));
        layout.addControl(panel);

        addText(layout, getString(R.string.mediavr_tutorial_activity_panel_text), 0.9f, w, h+3.5f, Color.LTGRAY);
    }

    private void fillPage2(FrameLayout layout) {
        // Same layout as page one; only the title, picture and caption resources differ.
        float w = layout.getWidth()/2f;
        float h = layout.getHeight()/2f;

        ImageControl circle = new ImageControl();
        circle.setPivot(0.5f, 0.5f);
        circle.setSize(1, 1);
        circle.setPosition(w, 2, 0);
        circle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_inform_icon));
        layout.addControl(circle);

        addText(layout, getString(R.string.mediavr_tutorial_photo_scroll_title), 1.3f, w, 4, Color.WHITE);

        ImageControl panel = new ImageControl();
        panel.setPivot(0.5f, 0.5f);
        panel.setSize(5, 5);
        panel.setPosition(w, h+0.5f, 0);
        panel.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_photo_scroll));
        layout.addControl(panel);

        addText(layout, getString(R.string.mediavr_tutorial_photo_scroll_text), 0.9f, w, h+3.5f, Color.LTGRAY);
    }

    @Override
    public void fillPage(FrameLayout layout, int number) {
        // Indexes other than 0 and 1 match no case and leave the layout empty.
        switch (number) {
            case 0:
                fillPage1(layout);
                break;
            case 1:
                fillPage2(layout);
                break;
        }
    }

    @Override
    public int getPages() {
        return 2;
    }

    @Override
    protected void onFinish() {
        // The property is written before super.onFinish runs.
        if (!TextUtils.isEmpty(tag))
            getResourcesManager().setProperty(tag, true);
        super.onFinish();
    }

    @Override
    public void setTag(String key){
        tag = key;
    }
}
