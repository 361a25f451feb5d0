/*
 * Shows the comments for one resource in a panel with a close strip below it. setUid must be
 * called before onCreate, which passes the uid and the shared EventBus to a CommentsListFragment
 * that fills the panel. The scene stays registered on the bus for sticky events between onStart
 * and onStop. Clicking the strip only sets forceExit; onUpdate then dismisses the scene on the
 * next update, so the dismissal happens outside the click handler.
 */
package com.bravebex.remote.scenes;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.networking.model.ResourceItem;
import com.bravebex.remote.fragments.CommentsListFragment;
import com.bravebex.video.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentsListScene extends ActionsScene {
    protected final EventBus eventBus = EventBus.getDefault();

    protected RectangleControl closeBackgroundControl;
    protected final LayoutInflater inflater;

    protected boolean forceExit = false;

    protected ArrayList<ResourceItem> items = null;

    protected int status = -1;

    protected TextboxControl emptyLabel = null;

    protected String uid = null;
    private CommentsListFragment commentsFragment;

    public CommentsListScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
        // Fixed size of 21 by 18; onCreate derives the panel and fragment geometry from it.
        setSize(21f, 18f);
        inflater = LayoutInflater.from(getResourcesManager().getContext());
    }

    private RectangleControl addRectangle(float x, float y, float z, float w, float h) {
        // Every rectangle is drawn in one fixed color at 0.7 alpha.
        RectangleControl c = ControlsBuilder.createRectangle(x, y, z, 0.0F, 0.0F, w, h, -14803426, false);
        c.setAlpha(0.7f);
        this.addControl(c);
        return c;
    }

    private TextboxControl addLabel(float x, float y, float z, String title) {
        TextboxControl c = ControlsBuilder.createTextboxControl(x, y, 0.0F, 0.5F, 0.5F, 0.0F, z, -1, 5, title);
        c.setTextAutowidth(true);
        c.setGravityCenter();
        this.addControl(c);
        return c;
    }

    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        return actions;
    }

    public void onActionClicked(int actionId) {
        super.onActionClicked(actionId);
        if(actionId == 0) {
            onBack();
        }
    }

    public void onCreate() {
        super.onCreate();
        final float width = getWidth();
        final float height = getHeight();
        // 1.5707964 is π/2 radians, limiting the vertical range to 90 degrees.
        setRangeY(1.5707964F);

        // Offsets of half the width and height, with pivot 0,0, make the panel cover the scene
        // area centred on the origin.
        float x = -(width / 2);
        float y = -(height / 2);
        RectangleControl listControl = addRectangle(x, y, 0.2f, width, height);
        // Clickable with an empty handler, so clicks on the panel do nothing.
        listControl.setClickable(true);
        listControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
            }
        });
        // The close strip sits 0.3 past the panel's bottom edge, spans its full width and is 3
        // high.
        closeBackgroundControl = addRectangle(x, listControl.getBottom() + 0.3f, 0.2f, width, 3.0f);
        closeBackgroundControl.setAutoClick(true);
        closeBackgroundControl.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                forceExit = true;
            }
        });

        // Centred at x 0, 1.5 from the strip's top; it is neither clickable nor focusable, so
        // input passes to the strip beneath it.
        TextboxControl textControl = addLabel(0, closeBackgroundControl.getTop() + 1.5f, 0.8f, getString(R.string.video_click_to_close));
        textControl.setClickable(false);
        textControl.setFocusable(false);

        commentsFragment = new CommentsListFragment(getBravebexContext());
        // The fragment is 2 units shorter than the panel.
        ControlsBuilder.setBaseProperties(commentsFragment, 0, 0, 0, 0.5f, 0.5f, width, height - 2);
        commentsFragment.setEventBus(eventBus);
        // uid is read here, so a setUid call after onCreate does not reach the fragment.
        commentsFragment.setResourceUid(uid);
        commentsFragment.setEmotionSize(1.2f);
        commentsFragment.setSortIndex(3);
        addControl(commentsFragment);
    }

    public void onStart() {
        super.onStart();
        try {
            eventBus.registerSticky(this);
        } catch (Exception e) {
	        FdLog.e("CommentsListScene", e);
        }
    }

    public void onStop() {
        try {
            eventBus.unregister(this);
        } catch (Exception e) {
	        FdLog.e("CommentsListScene", e);
        }
        super.onStop();
    }

    @Override
    public void onUpdate(long timeSpan) {
        super.onUpdate(timeSpan);
        // Clearing the flag before dismissing means one click leads to one dismiss.
        if (forceExit) {
            forceExit = false;
            dismiss();
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
