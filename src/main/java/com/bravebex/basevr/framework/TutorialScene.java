/*
 * Shows a paged tutorial overlay that the user steps through with the action bar, a click or
 * touchpad swipes, and that dismisses itself when closed or finished. onCreate sizes the page
 * array from getPages and shows the first page. Each page is a FrameLayout that showPage builds on
 * its first visit, with a background, page dots and whatever fillPage adds, and then keeps for
 * reuse. Page changes fade and slide the outgoing page away with hidePage, slide the incoming one
 * to the centre with showPage, and refresh the action bar. TutorialEvent codes 0, 1 and 2 are
 * posted on create, close and finish.
 */
package com.bravebex.basevr.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.PageDotsControl;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.events.TutorialEvent;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector;

import java.util.ArrayList;

public class TutorialScene extends ActionsScene {
    private FrameLayout[] pageLayouts = null;
    /**
     * -1 means no page is shown yet; the first nextPage moves it to 0.
     */
    private int currentPage = -1;
    private TouchpadSwipeDetector swipeDetector;
    private float dotSpacing = 0.5f;
    private float dotSpriteSize = 0.5f;
    /**
     * Distance of the page dots above the page's bottom edge; with the 18-unit height the dots sit
     * at y 16.
     */
    private float dotsBottomMargin = 2f;

    public TutorialScene(@NonNull BravebexContext context) {
        super(context);
        setSize(18, 18);
    }

    /**
     * Splits text on newlines and adds one centred, auto-width textbox per line, each line placed
     * one size lower than the last. Example: "A\nB" with size 1 at y 3 puts A at y 3 and B at y 4.
     */
    protected void addText(FrameLayout parent, String text, float size, float x, float y, int color) {
        String[] strings = TextUtils.split(text, "\n");
        for (String s : strings) {
            TextboxControl textControl = new TextboxControl();
            textControl.setSize(0.0f, size);
            textControl.setPivot(0.5f, 0.5f);
            textControl.setPosition(x, y, 0);
            textControl.setTextColor(color);
            textControl.setText(s);
            textControl.setGravityCenter();
            textControl.setTextAutowidth(true);
            parent.addControl(textControl);
            y += size;
        }
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> items = new ArrayList<>();
        // Action ids 0 and 1 are the ones onActionClicked switches on; id 1 shows finish on the
        // last page and next elsewhere, which is why page changes call updateActions.
        items.add(new ActionItem(0, R.drawable.close_icon_normal, R.drawable.close_icon_pressed, getString(R.string.common_actionbar_close)));
        if (isLastPage()) {
            items.add(new ActionItem(1, R.drawable.check_icon_normal, R.drawable.check_icon_pressed, getString(R.string.common_actionbar_finish)));
        } else {
            items.add(new ActionItem(1, R.drawable.skip_normal, R.drawable.skip_pressed, getString(R.string.common_actionbar_next)));
        }

        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Slides the given page toward -directionX and fades it out. When dismissOnFinish is set, the
     * scene is dismissed once the page is gone, whether the animation stops, is cancelled or
     * cannot start. It is also dismissed at once if the index is out of range or the page was
     * never built.
     */
    protected void hidePage(int pageIndex, final int directionX, final boolean dismissOnFinish){
        if (pageIndex < 0 || pageIndex >= pageLayouts.length) {
            if (dismissOnFinish) {
                dismiss();
            }
            return;
        }
        ResourcesManager resources = getResourcesManager();
        final FrameLayout pageLayout = pageLayouts[pageIndex];
        if(pageLayout == null) {
            if (dismissOnFinish) {
                dismiss();
            }
            return;
        }
        // The key is shared with showPage for the same page. A centred page starts with an
        // accelerating curve, and a page that is off centre uses a linear one. A null result means
        // no animation ran, so the end state is applied at once below.
        if(provider.startAnimation(new Animation() {
            float startAlpha = 0.0f;
            float startX = 0.0f;
            private long duration;

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public int getLoops() {
                return 1;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public void onCancelled(Entity e) {
                if (dismissOnFinish) {
                    TutorialScene.this.dismiss();
                }
            }

            @Override
            public void onStart(Entity e) {
                startAlpha = e.getAlpha();
                startX = e.getX();
                // Time scales with the distance to the off-screen target at x = -directionX * 30:
                // from the centre with directionX 1 it is |0 - (-30)| * 10 = 300, and it is never
                // below 1.
                duration = Math.max(1, (long) (Math.abs(startX - (float)-directionX * 30) * 10));
                e.setIntValue("visible", 1);
            }

            @Override
            public void onAnimate(Entity e, float factor) {
                e.setAlpha(Utilities.interpolate(factor, 0, 1, startAlpha, 0.0f));
                e.setX(Utilities.interpolate(factor, 0, 1, startX, (float)-directionX * 30));
            }

            @Override
            public void onStop(Entity e) {
                e.setIntValue("visible", 0);
                if (dismissOnFinish) {
                    TutorialScene.this.dismiss();
                }
            }
        }, pageLayout, "page_" + pageIndex + "_" + hashCode(),
                pageLayout.getX() == 0 ? resources.getAccelerateInterpolator() : resources.getLinearInterpolator()) == null) {
            pageLayout.setAlpha(0.0f);
            pageLayout.setX((float)-directionX * 30);
            pageLayout.setVisible(false);
            if (dismissOnFinish) {
                dismiss();
            }
        }
    }

    /**
     * Page count used by onCreate to size the page array; with 0, as here, the first nextPage goes
     * straight to onFinish and the scene dismisses itself.
     */
    public int getPages(){
        return 0;
    }

    /**
     * Also true before onCreate, when no page array exists.
     */
    public boolean isLastPage(){
        return pageLayouts == null || currentPage >= pageLayouts.length - 1;
    }

    /**
     * Reads pageLayouts, so it is valid only after onCreate. From the last page it finishes
     * instead of moving.
     */
    protected void nextPage() {
        if (currentPage + 1 < pageLayouts.length) {
            hidePage(currentPage, 1, false);
            showPage(++currentPage, 1);
            updateActions();
        } else {
            onFinish();
        }
    }

    @Override
    public void onActionClicked(int action) {
        switch (action) {
            case 0:
                hidePage(currentPage, 1, true);

                // The close event records the page that was showing and the total page count.
                Bundle bundle = new Bundle();
                bundle.putString("TutorialId", this.getClass().getSimpleName());
                bundle.putString("Click", "Close");
                bundle.putInt("CurrentPage", currentPage);
                bundle.putInt("AllPages", pageLayouts == null ? 0 : pageLayouts.length);

                getEventBus().post(new TutorialEvent(1, bundle));

                break;

            case 1:
                nextPage();
                break;
        }
    }

    @Override
    public boolean onClick(@Nullable Control control) {
        // Clicks that the base scene does not handle advance the page; returning true marks every
        // click as handled.
        if (!super.onClick(control)) {
            nextPage();
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Bundle bundle = new Bundle();
        bundle.putString("TutorialId", this.getClass().getSimpleName());
        getEventBus().post(new TutorialEvent(0, bundle));

        swipeDetector = new TouchpadSwipeDetector();
        swipeDetector.setSwipeListener(new TouchpadSwipeDetector.TouchpadSwipeListener() {
            @Override
            public boolean onSwipeDown() {
                return false;
            }

            @Override
            public boolean onSwipeLeft() {
                nextPage();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                prevPage();
                return true;
            }

            @Override
            public boolean onSwipeUp() {
                return false;
            }
        });
        setZ(10);
        setRangeY((float) Math.PI / 2);

        // Must precede nextPage, which reads the array; that first call moves from -1 to page 0.
        pageLayouts = new FrameLayout[getPages()];
        nextPage();
    }

    protected void onFinish(){
        Bundle bundle = new Bundle();
        bundle.putString("TutorialId", this.getClass().getSimpleName());
        getEventBus().post(new TutorialEvent(2, bundle));
        // When reached from nextPage this is the last page, so it slides out to the left and the
        // scene dismisses once it is gone.
        hidePage(currentPage, 1, true);
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo event, @Nullable Control initialControl) {
        // The base scene sees each event first, and only unconsumed events reach the swipe
        // detector, where a left swipe advances and a right swipe goes back.
        return super.onTouchEvent(event, initialControl) || swipeDetector.onTouchEvent(event, initialControl);
    }

    /**
     * Moves back one page with the motion reversed; does nothing on page 0.
     */
    protected void prevPage(){
        if (currentPage > 0) {
            hidePage(currentPage, -1, false);
            showPage(--currentPage, -1);
            updateActions();
        }
    }

    /**
     * Brings a page to the centre, building it on its first visit; directionX 1 enters from the
     * right and -1 from the left. Out-of-range indices are ignored.
     */
    protected void showPage(final int pageIndex, final int directionX) {
        if (pageIndex < 0 || pageIndex >= pageLayouts.length) {
            return;
        }
        ResourcesManager resources = getResourcesManager();
        FrameLayout pageLayout = pageLayouts[pageIndex];
        if(pageLayout == null) {
            pageLayout = new FrameLayout(getBravebexContext());
            pageLayout.setSize(getWidth(), getHeight());
            pageLayout.setPivot(0.5f, 0.5f);
            // Each page sits 0.125 further back in z than the one before, so page 2 is at -0.25.
            pageLayout.setPosition(40f * directionX, 0, -0.125f * pageIndex);
            pageLayout.setAlpha(0.0f);
            addControl(pageLayout);

            RectangleControl bg = new RectangleControl();
            bg.setZ(0.2f);
            bg.setSize(getWidth(), getHeight());
            bg.setColor(0.12f, 0.12f, 0.12f);
            bg.setAlpha(0.8f);
            pageLayout.addControl(bg);

            PageDotsControl dotsControl = new PageDotsControl();
            ControlsBuilder.setBaseProperties(dotsControl, 0, getHeight() - dotsBottomMargin, 0, 0, 0.5f, getWidth(), dotSpriteSize );
            dotsControl.setActiveSprite(resources.getSprite("dot_active"));
            dotsControl.setNormalSprite(resources.getSprite("dot_inactive"));
            dotsControl.setSpace(dotSpacing);
            dotsControl.setSpriteSize(dotSpriteSize);
            dotsControl.setCount(pageLayouts.length);
            dotsControl.setIndex(pageIndex);
            pageLayout.addControl(dotsControl);

            // Content from fillPage is added after the background and dots, and the page is cached
            // so later visits skip this block.
            fillPage(pageLayout, pageIndex);
            pageLayouts[pageIndex] = pageLayout;
        }
        // A fully faded page is first moved to the entry side. Page 0, hidden going forward, sits
        // at -30, and going back with directionX -1 it re-enters from -40. A page still partly
        // visible keeps its x and resumes from there.
        if (Math.abs(pageLayout.getAlpha()) < 0.0001) {
            pageLayout.setX(40.0f * directionX);
        }
        if(provider.startAnimation(new Animation() {
            float startAlpha = 0.0f;
            float startX = 40.0f;
            private long duration;

            @Override
            public long getDuration() {
                return duration;
            }

            @Override
            public int getLoops() {
                return 1;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public void onCancelled(Entity e) {
            }

            @Override
            public void onStart(Entity e) {
                e.setIntValue("visible", 1);
                startAlpha = e.getAlpha();
                startX = e.getX();
                // Duration is 20 per unit of distance to the centre, so 800 from x 40, and at
                // least 1.
                duration = Math.max(1, (long) (Math.abs(startX) * 20));
            }

            @Override
            public void onAnimate(Entity e, float factor) {
                e.setAlpha(Utilities.interpolate(factor, 0, 1, startAlpha, 1.0f));
                e.setX(Utilities.interpolate(factor, 0, 1, startX, 0));
            }

            @Override
            public void onStop(Entity e) {
                e.setIntValue("visible", 1);
            }
        }, pageLayout, "page_" + pageIndex + "_" + hashCode(), getResourcesManager().getDecelerateInterpolator()) == null){
            // No animation ran, so the page is shown in its final state directly.
            pageLayout.setAlpha(1.0f);
            pageLayout.setVisible(true);
            pageLayout.setX(0);
        }
    }

    /**
     * Called once per page when that page is first built; empty here, so pages hold only the
     * background and dots.
     */
    public void fillPage(FrameLayout pageLayout, int pageIndex) {}
}
