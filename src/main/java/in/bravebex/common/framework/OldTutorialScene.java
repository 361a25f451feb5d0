/*
 * Paged tutorial built on ActionsScene: when a page is shown its controls are added to the scene
 * and faded in, and when it is hidden they are removed. The action panel has one skip button that
 * finishes the tutorial. A back press the panel does not take moves to the next page, and moving
 * past the last page also finishes. Finishing saves the tag as a true boolean property when tag is
 * non-empty, then closes. update flips a blink phase every 500 ms for blinking pages, and page
 * dots mark the current page.
 */
package in.bravebex.common.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import in.bravebex.common.R$drawable;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.DoubleImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.OnControlClick;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class OldTutorialScene extends ActionsScene {

    protected int currentPage;
    public ArrayList<TutorialPage> pages;
    protected float pageSpacing;
    protected float dotSpacing;
    protected float dotSize;
    protected float dotY;
    protected boolean pageVisible;
    private long elapsed;
    private long blinkInterval = 500;
    private int blinkPhase;
    protected String tag;

    @Override
    public void onCreate() {
        super.onCreate();
        // π/2 radians (90°).
        this.defaultAngle = 1.5707964f;
    }

    @Override
    public void onResume() {
        super.onResume();
        showCurrentPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideCurrentPage();
    }

    protected void showCurrentPage() {
        // pageVisible stops the same controls from being added twice; an index past the last page
        // shows nothing.
        if (!this.pageVisible && this.currentPage < this.pages.size()) {
            this.pageVisible = true;
            ArrayList<Control> arrayList = this.pages.get(this.currentPage).controls;
            int size = arrayList.size();
            float f = 0.0f;
            for (int i = 0; i < size; i++) {
                Control control = arrayList.get(i);
                addControl(control);
                // Total stack height is the heights plus the spacing between items; e.g. heights 2
                // and 3 with spacing 1 give 6.
                f += (i > 0 ? this.pageSpacing : 0.0f) + control.getHeight();
            }
            // Starting at -total/2 centers the stack on y = 0; with total 6 the items get y = -3
            // and 0.
            float f2 = -f / 2.0f;
            for (int i2 = 0; i2 < size; i2++) {
                Control control2 = arrayList.get(i2);
                control2.setY(f2);
                control2.setAlpha(0.0f);
                control2.animateAlpha(1.0f);
                f2 += control2.getHeight() + this.pageSpacing;
            }
            layoutDots();
        }
    }

    private void layoutDots() {
        int size = this.pages.size();
        if (size > 1) {
            // With two or more pages, the first dot's x centers the row: 3 dots of size 1 with
            // spacing 0.5 make a row 4 wide, giving (1 - 4)/2 = -1.5, then 0 and 1.5.
            float f3 = (this.dotSize - (size * this.dotSize + Math.max(0, size - 1) * this.dotSpacing)) / 2.0f;
            for (int i3 = 0; i3 < size; i3++) {
                TutorialPage tutorialPage = this.pages.get(i3);
                // Each page's dot is created once and reused; later calls only move it and update
                // its progress.
                if (tutorialPage.dots == null) {
                    tutorialPage.dots = new DoubleImageControl();
                    tutorialPage.dots.setSize(this.dotSize, this.dotSize);
                    tutorialPage.dots.setPosition(0.0f, this.dotY, 14.0f);
                    tutorialPage.dots.setPivot(0.5f, 0.5f);
                    Bitmap active = BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.dot_active);
                    Bitmap inactive = BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.dot_inactive);
                    tutorialPage.dots.setBitmaps(active, inactive);
                    active.recycle();
                    inactive.recycle();
                    addControl(tutorialPage.dots);
                }
                tutorialPage.dots.setX(f3);
                f3 += this.dotSize + this.dotSpacing;
                // Progress 0 marks the current page and 1 marks every other page.
                tutorialPage.dots.setProgress(i3 == this.currentPage ? 0.0f : 1.0f);
            }
        }
    }

    protected void hideCurrentPage() {
        if (this.pageVisible) {
            this.pageVisible = false;
            // An index past the last page has no controls to remove.
            if (this.currentPage < this.pages.size()) {
                Iterator<Control> it = this.pages.get(this.currentPage).controls.iterator();
                while (it.hasNext()) {
                    removeControl(it.next());
                }
            }
        }
    }

    @Override
    protected int[] getNormalIconIds() {
        // One action button at index 0, which onItemClicked maps to finishTutorial.
        return new int[]{R$drawable.skip_normal};
    }

    @Override
    protected int[] getPressedIconIds() {
        return new int[]{R$drawable.skip_pressed};
    }

    @Override
    public void onItemClicked(int itemId) {
        switch (itemId) {
            case 0:
                finishTutorial();
                break;
        }
    }

    @Override
    public boolean handleBack() {
        // Back is always consumed: when the panel and base handling do not take it, the tutorial
        // advances a page.
        if (!super.handleBack()) {
            nextPage();
        }

        return true;
    }

    protected void nextPage() {
        // Hiding before the increment makes sure the old page's controls are the ones removed.
        hideCurrentPage();
        this.currentPage++;
        if (this.currentPage < this.pages.size()) {
            showCurrentPage();
        } else {
            finishTutorial();
        }
    }

    protected void finishTutorial() {
        Log.d("fftf", "tag: " + tag);
        if (!TextUtils.isEmpty(tag)) {
            // A null or empty tag skips saving, but the scene still closes.
            resourcesManager.setBooleanProperty(tag, true);
        }
        close();
    }

    @Override
    public void update(long j) {
        super.update(j);
        // Frame time accumulates; once it passes 500 ms the phase flips between 0 and 1 and the
        // counter restarts at zero, dropping any excess.
        this.elapsed += j;
        if (this.elapsed > this.blinkInterval) {
            this.elapsed = 0;
            this.blinkPhase = (this.blinkPhase + 1) % 2;
            blinkDots();
        }
    }

    protected void blinkDots() {
        // The first page (index 0) never blinks; later pages blink only when flagged.
        if (this.currentPage > 0 && this.currentPage < this.pages.size()) {
            TutorialPage tutorialPage = this.pages.get(this.currentPage);
            if (tutorialPage.blinking) {
                Iterator<Control> it = tutorialPage.controls.iterator();
                while (it.hasNext()) {
                    Control next = it.next();
                    if (next instanceof DoubleImageControl) {
                        ((DoubleImageControl) next).setProgress(this.blinkPhase == 0 ? 0.0f : 1.0f);
                    }
                }
            }
        }
    }

    protected OldTutorialScene() {
        super(null, null, null);
    }

    static class NextPageClickListener implements OnControlClick {
        OldTutorialScene scene;

        @Override
        public void onClick(Control control) {
            scene.nextPage();
        }
    }

    /**
     * Decodes resId from the scene's resources on each call, returning a new bitmap every time.
     */
    static class ResourceImageProvider extends ImageProvider {
        OldTutorialScene scene;
        int resId;

        @Override
        public Bitmap getBitmap() {
            return BitmapFactory.decodeResource(scene.resourcesManager.getResources(), this.resId);
        }
    }

    /**
     * dots stays null until layoutDots creates it; controls are stacked top to bottom in list
     * order.
     */
    public static final class TutorialPage {
        public boolean blinking;
        public ArrayList<Control> controls;
        public DoubleImageControl dots;
    }
}
