/*
 * Builds a two-page tutorial that shares one layout: a small inform icon, a title, a 5x5 picture
 * panel and grey description text. getPages reports two pages, and fillPage maps index 0 and 1 to
 * the two page builders. A caller may pass a tag through setTag. When the tutorial finishes,
 * onFinish stores that tag as a true resources-manager property, which marks the tutorial as seen.
 */
package com.bravebex.vrapps.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.market.R;

public class AppsTutorialScene extends TutorialScene {
    /**
     * Null until setTag is called; a null or empty tag makes onFinish skip storing any property.
     */
    private String tag = null;
    public AppsTutorialScene(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * Builds the first page. Items are placed relative to the page centre, except the icon at y 2
     * and the title at y 4. For a page 10 high, centerY is 5, so the panel sits at y 5.5 and the
     * description at y 8.5.
     */
    private void fillPage1(@NonNull final FrameLayout page) {
        final float centerX = page.getWidth()/2;
        final float centerY = page.getHeight()/2;

        final ImageControl helpIcon = new ImageControl();
        helpIcon.setPivot(0.5f, 0.5f);
        helpIcon.setSize(1, 1);
        helpIcon.setPosition(centerX, 2, 0);
        helpIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_inform_icon));
        page.addControl(helpIcon);

        addText(page, getString(R.string.market_tutorial_activity_panel_title), 1.3f, centerX, 4, Color.WHITE);

        final ImageControl panel = new ImageControl();
        panel.setPivot(0.5f, 0.5f);
        panel.setSize(5, 5);
        panel.setPosition(centerX, 0.5f + centerY, 0);
        panel.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_activity_panel));
        page.addControl(panel);
        addText(page, getString(R.string.market_tutorial_activity_panel_text), 0.9f, centerX, 3.5f + centerY, Color.LTGRAY);
    }

    /**
     * Same positions and sizes as the first page; only the title, panel image and description
     * resources differ.
     */
    private void fillPage2(@NonNull final FrameLayout page) {
        final float centerX = page.getWidth()/2;
        final float centerY = page.getHeight()/2;

        final ImageControl helpIcon = new ImageControl();
        helpIcon.setPivot(0.5f, 0.5f);
        helpIcon.setSize(1, 1);
        helpIcon.setPosition(centerX, 2, 0);
        helpIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_inform_icon));
        page.addControl(helpIcon);

        addText(page, getString(R.string.market_tutorial_vrapps_title), 1.3f, centerX, 4, Color.WHITE);

        final ImageControl panel = new ImageControl();
        panel.setPivot(0.5f, 0.5f);
        panel.setSize(5, 5);
        panel.setPosition(centerX, 0.5f + centerY, 0);
        panel.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_tutorial_vrapps));
        page.addControl(panel);
        addText(page, getString(R.string.market_tutorial_vrapps_text), 0.9f, centerX, 3.5f + centerY, Color.LTGRAY);
    }

    @Override
    public void fillPage(@NonNull final FrameLayout page, int position) {
        // Only indices 0 and 1 fill anything; any other position leaves the page empty, which
        // matches the two pages getPages reports.
        switch (position) {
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
        // The property is written before super.onFinish runs, so it is already stored when the
        // base class finishes the scene.
        if(!TextUtils.isEmpty(tag)) {
            getResourcesManager().setProperty(tag, true);
        }
        super.onFinish();
    }

    @Override
    public int getPages() {
        return 2;
    }

    @Override
    public void setTag(final String tag) {
        this.tag = tag;
    }
}
