/*
 * Shows installed applications in a paged five-column grid from which the user picks apps to add.
 * An ApplicationsListEvent with status 1 replaces the item list and invalidates the menu. The
 * adapter then binds each AppItem to an inflated view, greying out and disabling items that are
 * already added. Clicking an item hands its package name to the ApplicationManager supplied
 * through setApplicationManager, marks it added and redraws that one cell. The scene registers on
 * the event bus in onStart and unregisters in onStop. Arrow buttons page the grid when focused,
 * and a market button is added only if something subscribes to OpenMarketEvent.
 */
package com.bravebex.vrapps.scenes;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.market.R;
import com.bravebex.vrapps.components.AppItem;
import com.bravebex.vrapps.components.ApplicationManager;
import com.bravebex.vrapps.events.ApplicationsListEvent;
import com.bravebex.vrapps.events.OpenMarketEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsScene extends ActionsScene {
    private static final String logTag = InstalledAppsScene.class.getSimpleName();

    /**
     * Created in onCreate; onEvent, onItemClicked and both arrow listeners dereference it, so they
     * rely on onCreate having run.
     */
    private AbstractColumnsMenuControl<ViewControl> columnsMenu = null;
    /**
     * Null until the first status-1 event arrives; getCount treats null as zero items, so the menu
     * starts empty.
     */
    private List<AppItem> items = null;
    private ApplicationManager applicationManager = null;
    /**
     * Field initializers run right after the superclass constructor returns, so
     * getResourcesManager is called only once the base scene has been constructed.
     */
    private final LayoutInflater inflater = LayoutInflater.from(getResourcesManager().getContext());

    public InstalledAppsScene(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * The adapter reads the items field on every call rather than holding its own copy. Replacing
     * the list and calling notifyDataSetInvalidate is therefore enough to refresh the grid.
     */
    private AbstractMenuAdapter<ViewControl> createAdapter() {
        return new AbstractMenuAdapter<ViewControl>() {
            @Override
            public void bindControl(final ViewControl itemControl, final int position) {
                final AppItem  item = items.get(position);
                // Added items cannot take focus, and the added branch below also makes them
                // unclickable, so they cannot be added twice.
                itemControl.setFocusable(!item.isAdded());
                // The listener is replaced on every bind, so a reused control always reports the
                // position it currently shows.
                itemControl.setOnClickListener(new OnControlClick() {
                    @Override
                    public void click(final Control control) {
                        onItemClicked(position);
                    }
                });
                final TextView titleView = (TextView) itemControl.findViewById(R.id.title);
                // On the first bind of a view its original title colours are cached in the view
                // tag. Later binds of a non-added item restore them, which undoes the grey set
                // while the view showed an added item.
                if (titleView.getTag() == null) {
                    titleView.setTag(titleView.getTextColors());
                }
                titleView.setText(item.getTitle());
                final ImageView icon = (ImageView) itemControl.findViewById(R.id.icon);
                final ImageView added = (ImageView) itemControl.findViewById(R.id.added);
                Bitmap iconBitmap = null;
                final Drawable iconDrawable = item.getIcon();
                // Only BitmapDrawable icons can be turned into a Bitmap here; any other drawable
                // type leaves iconBitmap null and the ImageView untouched.
                if(iconDrawable != null && iconDrawable instanceof BitmapDrawable) {
                    iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                }
                if(iconBitmap != null) {
                    icon.setImageBitmap(iconBitmap);
                }
                // Both branches set the title colour, icon filter, clickability and badge. This
                // way a reused control carries no styling over from the item it showed before.
                if(item.isAdded()) {
                    titleView.setTextColor(Color.GRAY);
                    icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    itemControl.setClickable(false);
                    added.setImageResource(R.drawable.market_added_app);
                    added.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    titleView.setTextColor((ColorStateList) titleView.getTag());
                    icon.clearColorFilter();
                    itemControl.setClickable(true);
                    added.setImageResource(R.drawable.market_add_app);
                    added.clearColorFilter();
                }
                itemControl.invalidateView();
                itemControl.setVisible(true);
            }

            @Override
            public void unbindControl(final ViewControl itemControl) {
                ((TextView)itemControl.findViewById(R.id.title)).setText("");
                itemControl.invalidateView();
                itemControl.setVisible(false);
            }

            @Override public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public int getRows() {
                final int count = getCount();
                // Uses one, two or three rows depending on how many items fill the five columns.
                // With 5 columns, 0 to 5 items give 1 row, 6 to 10 give 2, and more give 3. For
                // example, 7 items: 7 is at most 10 but more than 5, so 2 rows.
                return count <= getColumns() * 2 ? (count <= getColumns() ? 1 : 2) : 3;
            }

            @Override
            public ViewControl createControl(final float width, final float height) {
                // New cells start fully transparent; the item view is inflated without a parent
                // and sized to the cell the menu requests.
                final ViewControl itemControl = new ViewControl(getBravebexContext());
                itemControl.setAlpha(0);
                itemControl.setPivot(0.5f, 0.5f);
                itemControl.setFixedSize(width, height);
                itemControl.setView(inflater.inflate(R.layout.market_vrapps_add_item, null));
                return itemControl;
            }

            @Override
            public void removeControl(final ViewControl control) {
            }

            @Override
            public int getColumns() {
                // Also drives the row thresholds in getRows.
                return 5;
            }
        };
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        // A single back action with id 0, which onActionClicked maps to onBack.
        final ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        return actions;
    }

    @Override
    public void onActionClicked(final int actionId) {
        super.onActionClicked(actionId);
        switch (actionId) {
            case 0:
                onBack();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 135 degrees converted to radians, about 2.356.
        setRangeY((float) (135 * Math.PI / 180));
        final ResourcesManager resourcesManager = getResourcesManager();
        final ImageControl menuBar = new ImageControl();
        menuBar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.market_menu_bar));
        menuBar.setSize(30, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        menuBar.setPosition(0, -8, 0);
        menuBar.setSortIndex(-20);
        addControl(menuBar);
        final TextboxControl titleTextbox = new TextboxControl();
        titleTextbox.setSize(30, 1.5f);
        titleTextbox.setGravityCenter();
        titleTextbox.setTextColor(Color.WHITE);
        titleTextbox.setBackgroundColor(0);
        titleTextbox.setSortIndex(-10);
        titleTextbox.setPivot(0.5f, 0.5f);
        titleTextbox.setPosition(0, -9, 0);
        titleTextbox.setText(getString(R.string.market_installed_apps_title));
        addControl(titleTextbox);
        columnsMenu = new AbstractColumnsMenuControl<>(getBravebexContext());
        columnsMenu.setSize(25, 18);
        columnsMenu.setPivot(0.5f, 0.5f);
        columnsMenu.setY(1);
        columnsMenu.setAdapter(createAdapter());
        addControl(columnsMenu);
        final ButtonControl leftButton = new ButtonControl();
        leftButton.setNormalSprite(resourcesManager.getSprite("arrow_left_normal"));
        leftButton.setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"));
        leftButton.setPivot(0.5f, 0.5f);
        leftButton.setSize(4, 4);
        leftButton.setFocusedScale(1);
        leftButton.setPosition(-14, 1, -1);
        leftButton.setAlpha(1);
        leftButton.setFocusEventsMode(1);
        leftButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                // The menu steps only when its target index equals its current index. Focusing the
                // arrow while a move is still in progress therefore does nothing.
                if (columnsMenu.getTargetIndex() == columnsMenu.getIndex()) {
                    columnsMenu.prevColumn();
                }
            }

            @Override
            public void onControlUnfocused(final Control control) {
            }
        });
        addControl(leftButton);
        final ButtonControl rightButton = new ButtonControl();
        rightButton.setNormalSprite(resourcesManager.getSprite("arrow_right_normal"));
        rightButton.setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"));
        rightButton.setAlpha(1);
        rightButton.setSize(4, 4);
        rightButton.setPivot(0.5f, 0.5f);
        rightButton.setPosition(14, 1, -1);
        rightButton.setFocusedScale(1);
        rightButton.setFocusEventsMode(1);
        rightButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                if (columnsMenu.getTargetIndex() == columnsMenu.getIndex()) {
                    columnsMenu.nextColumn();
                }
            }

            @Override
            public void onControlUnfocused(final Control control) {
            }
        });
        addControl(rightButton);
        final EventBus eventBus = getEventBus();
        // The market button is created only if a subscriber exists when the scene is built. The
        // click rechecks, because that subscriber may have unregistered since.
        if (eventBus.hasSubscriberForEvent(OpenMarketEvent.class)) {
            addControl(ControlsBuilder.createSimpleButton(getBravebexContext(), 0, 11.5f, -1, 0.5f, 0.5f, 9, 2, 24, 50, 0, getString(R.string.market_browse_vr_market), R.drawable.market_button_orange_background,
                    0, new OnControlClick() {
                        @Override
                        public void click(final Control control) {
                            if(eventBus.hasSubscriberForEvent(OpenMarketEvent.class)) {
                                eventBus.post(new OpenMarketEvent(VrappsScene.class.getCanonicalName(), 1));
                            }
                        }
                    }, null));
        }
    }

    public void onEvent(final ApplicationsListEvent event) {
        // Any status other than 1 is ignored and the previous list stays. The event's list is
        // copied, so later changes to that list do not change the menu's count. The AppItem
        // objects themselves are still shared.
        if(event.getStatus() == 1) {
            items = new ArrayList<>(event.getInstalledApplications());
            columnsMenu.notifyDataSetInvalidate();
        }
    }

    /**
     * position indexes the current items list; setApplicationManager must have been called first.
     * Marking the item added and invalidating its cell makes the rebind grey it out and disable
     * it.
     */
    public void onItemClicked(final int position) {
        final AppItem item = items.get(position);
        applicationManager.addApplication(item.getPackageName());
        item.setAdded(true);
        columnsMenu.notifyInvalidate(position);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // greenrobot EventBus throws when an object is registered twice, hence the check.
            // Sticky registration delivers the last posted ApplicationsListEvent at once, so the
            // grid fills without a new request.
            if (!getEventBus().isRegistered(this)) {
                getEventBus().registerSticky(this);
            }
        } catch (final Exception exception) {
            // Registration failures are only logged; the scene still starts, but then receives no
            // list events.
            FdLog.e(logTag, exception);
        }
        getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());
        // Starting at alpha 0 with a target of 1 makes the scene fade in.
        setAlpha(0);
        setTargetAlpha(1f);
    }

    @Override
    public void onStop() {
        try {
            // Unregistration errors are logged and ignored so super.onStop always runs.
            getEventBus().unregister(this);
        } catch (final Exception exception) {
            FdLog.e(exception);
        }
        super.onStop();
    }

    public void setApplicationManager(final ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }
}
