/*
 * Provides the market's two-page tutorial. getPages reports two pages, and fillPage sends index 0
 * to fillPage1 and index 1 to fillPage2. Page one has welcome text, an orange title, a large
 * centred icon and body text. Page two has a small icon, a title, a centred illustration and body
 * text. On finish, the tag set through setTag is stored as a true property before the base finish
 * runs; MarketScene sets "tutorial_market" as that tag.
 */
package com.bravebex.market.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.market.R;

public class MarketTutorialScene extends TutorialScene {
    /**
     * Key under which completion is saved; if it is null or empty, onFinish stores nothing.
     */
    protected String tag = null;

    public MarketTutorialScene(@NonNull final BravebexContext context) {
        super(context);
    }

    @Override
    public void fillPage(final FrameLayout page, final int index) {
        // Indexes other than 0 and 1 leave the page unfilled.
        switch(index) {
            case 0:
                fillPage1(page);
                break;
            case 1:
                fillPage2(page);
                break;
        }
    }

    @Override
    protected void onFinish() {
        if(!TextUtils.isEmpty(tag)) {
            // The flag is written before super.onFinish, so it is already stored when the base
            // class finishes the tutorial.
            getResourcesManager().setProperty(tag, true);
        }
        super.onFinish();
    }

    @Override
    public void setTag(final String tag) {
        this.tag = tag;
    }

    @Override
    public int getPages() {
        return 2;
    }

    private void fillPage1(final FrameLayout page) {
        // x is the horizontal centre used by every element. The titles use fixed heights of 4 and
        // 5.4, while the icon and body text are placed relative to the middle: for a page 12 tall,
        // the icon centre is at 6.5 and the text at 9.5.
        final float x = page.getWidth() / 2f;
        final float y = page.getHeight() / 2f;

        addText(page, getString(R.string.market_tutorial_market_welcome), 1.3f, x, 4f, Color.WHITE);
        addText(page, getString(R.string.market_tutorial_market_title), 1.3f, x, 5.4f, 0xfff58c21);

        final ImageControl icon = new ImageControl();
        // Pivot 0.5, 0.5 makes the position below the image's centre rather than its corner.
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(4f, 4f);
        icon.setPosition(x, y + 0.5f, 0f);
        icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_welcome_market));
        page.addControl(icon);

        addText(page, getString(R.string.market_tutorial_market_text), 0.9f, x, y + 3.5f, 0xffcccccc);
    }

    private void fillPage2(final FrameLayout page) {
        final float x = page.getWidth() / 2f;
        final float y = page.getHeight() / 2f;

        final ImageControl icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(1f, 1f);
        // This small icon sits at a fixed height of 2, above the title at 4.
        icon.setPosition(x, 2f, 0f);
        icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_inform_icon));
        page.addControl(icon);

        addText(page, getString(R.string.market_tutorial_activity_panel_title), 1.3f, x, 4f, Color.WHITE);

        final ImageControl image = new ImageControl();
        image.setPivot(0.5f, 0.5f);
        image.setSize(5f, 5f);
        image.setPosition(x, y + 0.5f, 0f);
        image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_activity_panel));
        page.addControl(image);

        addText(page, getString(R.string.market_tutorial_activity_panel_text), 0.9f, x, y + 3.5f, 0xffcccccc);
    }
}
