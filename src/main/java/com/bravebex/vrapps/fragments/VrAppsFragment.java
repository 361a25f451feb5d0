/*
 * Shows installed apps as a scrollable grid. init builds a dimmed backdrop, a columns menu and
 * left and right arrow buttons that scroll the menu when focused. The adapter binds each menu slot
 * to the entry at the same index in items, setting its title and icon and launching that package
 * when clicked. setItems swaps in a new list and invalidates the menu, so it must come after init,
 * because the menu is null until then. dismiss recycles the fallback icon.
 */
package com.bravebex.vrapps.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.market.R;
import com.bravebex.market.events.OrientationListenerEvent;
import com.bravebex.vrapps.components.AppItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VrAppsFragment extends FrameLayout {

    public static final String TAG = VrAppsFragment.class.getCanonicalName();

    private final LayoutInflater inflater;
    /**
     * Stays null until init runs; setItems and both arrow focus listeners dereference it.
     */
    private AbstractColumnsMenuControl<ViewControl> menu = null;
    /**
     * Decoded in init. It is the fallback for items without a bitmap icon and the placeholder for
     * unbound slots, and dismiss recycles it.
     */
    private Bitmap defaultIcon = null;
    /**
     * The adapter reads this list by index; setItems replaces it with a copy and never changes it
     * in place.
     */
    private List<AppItem> items = new ArrayList<>();

    public VrAppsFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
        inflater = LayoutInflater.from(getResourcesManager().getContext());
    }

    private AbstractMenuAdapter<ViewControl> createAdapter() {
        return new AbstractMenuAdapter<ViewControl>() {
            @Override
            public void bindControl(final ViewControl control, final int index) {
                final AppItem item = items.get(index);
                ((TextView)control.findViewById(R.id.title)).setText(item.getTitle());
                // The listener captures the index at bind time, so a click launches whatever item
                // sits at that index when the click happens.
                control.setOnClickListener(new OnControlClick() {
                    @Override
                    public void click(final Control control) {
                        onItemClicked(index);
                    }
                });
                Bitmap icon = defaultIcon;
                final Drawable drawable = item.getIcon();
                // Only BitmapDrawable icons can be used directly; any other drawable type keeps
                // defaultIcon.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable)drawable).getBitmap();
                }
                if (icon != null) {
                    ((ImageView)control.findViewById(R.id.icon)).setImageBitmap(icon);
                } else {
                    ((ImageView)control.findViewById(R.id.icon)).setImageBitmap(defaultIcon);
                }
                // The view is invalidated after both the title and the icon change, and before the
                // control is shown.
                control.invalidateView();
                control.setVisible(true);
            }

            @Override
            public void unbindControl(final ViewControl control) {
                ((TextView)control.findViewById(R.id.title)).setText("");
                ((ImageView)control.findViewById(R.id.icon)).setImageBitmap(defaultIcon);
                control.invalidateView();
                control.setVisible(false);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public int getRows() {
                final int count = getCount();
                // Counts up to 5 give 1 row, 6 to 10 give 2 rows, and 11 or more give 3 rows; for
                // example, 7 apps give 2 rows, which is 10 slots at 5 columns.
                return count > 10 ? 3 : (count > 5 ? 2 : 1);
            }

            @Override
            public ViewControl createControl(final float width, final float height) {
                // Each slot starts fully transparent and pivoted at its center, and the item
                // layout is inflated without a parent view.
                final ViewControl control = new ViewControl(getBravebexContext());
                control.setAlpha(0.0f);
                control.setPivot(0.5f, 0.5f);
                control.setFixedSize(width, height);
                control.setView(inflater.inflate(R.layout.market_vrapps_item, null));
                return control;
            }

            @Override
            public void removeControl(final ViewControl control) {

            }

            @Override
            public int getColumns() {
                return 5;
            }
        };
    }

    private void onItemClicked(final int index) {
        try {
            // The orientation event is posted before the launch, and each step has its own try, so
            // a failure posting to the bus still lets the app launch.
            EventBus.getDefault().post(new OrientationListenerEvent(true));
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        try {
            final Context context = getResourcesManager().getContext();
            // getLaunchIntentForPackage returns null for a package with no launcher activity;
            // startActivity then throws, and the exception is only logged.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(items.get(index).getPackageName());
            context.startActivity(launchIntent);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The isRecycled check keeps a repeated dismiss from recycling the bitmap twice.
            if (defaultIcon != null && !defaultIcon.isRecycled()) {
                defaultIcon.recycle();
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        super.dismiss();
    }

    @Override
    public void init() {
        final ResourcesManager resourcesManager = getResourcesManager();
        // The icon is decoded before the menu and adapter are created, so the first bind already
        // has its fallback.
        defaultIcon = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.market_preview_icon);

        final float screenWidth = getWidth();
        final float screenHeight = getHeight();
        final float centerY = screenHeight / 2.0f;
        final RectangleControl rectangleControl = new RectangleControl();
        rectangleControl.setZ(1.f);
        rectangleControl.setSize(screenWidth, screenHeight);
        rectangleControl.setColor(0.12f, 0.12f, 0.12f);
        rectangleControl.setAlpha(0.8f);
        addControl(rectangleControl);

        menu = new AbstractColumnsMenuControl<>(getBravebexContext());
        menu.setSize(25.0f, 18.0f);
        menu.setPivot(0.5f, 0.5f);
        menu.setPosition(screenWidth / 2.0f, centerY, -0.5f);
        menu.setZValues(new float[]{1.0f, 0.5f, 0.0f, 0.5f, 1.0f});
        menu.setCapacity(12);
        menu.setAdapter(createAdapter());
        addControl(menu);

        final ButtonControl prevSceneButton = new ButtonControl();
        prevSceneButton.setNormalSprite(resourcesManager.getSprite("arrow_left_normal"));
        prevSceneButton.setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"));
        prevSceneButton.setPivot(0.5f, 0.5f);
        prevSceneButton.setSize(4.0f, 4.0f);
        prevSceneButton.setFocusedScale(1.f);
        // The button sits 1 unit in from the left edge, mirroring the right arrow at screenWidth -
        // 1.
        prevSceneButton.setPosition(1.0f, centerY, -1.0f);
        prevSceneButton.setAlpha(1.0f);
        prevSceneButton.setFocusEventsMode(1);
        prevSceneButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                // Scrolling is triggered by focus on the arrow, not by a click.
                menu.scrollToLeft();
            }

            @Override
            public void onControlUnfocused(final Control control) {

            }
        });
        addControl(prevSceneButton);

        final ButtonControl nextSceneButton = new ButtonControl();
        nextSceneButton.setNormalSprite(resourcesManager.getSprite("arrow_right_normal"));
        nextSceneButton.setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"));
        nextSceneButton.setAlpha(1.0f);
        nextSceneButton.setSize(4.0f, 4.0f);
        nextSceneButton.setPivot(0.5f, 0.5f);
        nextSceneButton.setPosition(screenWidth - 1.0f, centerY, -1.0f);
        nextSceneButton.setFocusedScale(1.f);
        nextSceneButton.setFocusEventsMode(1);
        nextSceneButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                menu.scrollToRight();
            }

            @Override
            public void onControlUnfocused(final Control control) {

            }
        });
        addControl(nextSceneButton);
    }

    public void setItems(final List<AppItem> items) {
        // Copying the list keeps later changes by the caller away from the adapter, and a null
        // argument throws here. The invalidate call makes the menu rebind its slots against the
        // new list.
        this.items = new ArrayList<>(items);
        menu.notifyDataSetInvalidate();
    }
}
