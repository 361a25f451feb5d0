/*
 * Shows a paged, single-column list of input languages in a VR frame layout, paged by arrow
 * buttons or horizontal touchpad swipes. init builds the adapter, the menu and both arrows, and
 * falls back to the default descriptors when none were set. The adapter reads languageDescriptors
 * for each row and asks languageProvider for the current language to mark the selected one, so the
 * provider must be set before rows are bound or shown. Each page turn moves the menu index by one
 * page and then checkVisibility shows or hides each arrow. Clicking a row passes its language id
 * to the listener.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.InputLanguageDescriptor;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractPageMenuControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.gestures.TouchpadSwipeDetector;

import java.util.List;

public class KeyboardLanguageSelectionFragment extends FrameLayout
        implements OnControlClick {
    private AbstractPageMenuControl<LanguageMenuItemHolder> languageMenu;
    private AbstractPageMenuControl.AbstractPageMenuAdapter<LanguageMenuItemHolder> menuAdapter;
    private LanguageProvider languageProvider;
    private List<InputLanguageDescriptor> languageDescriptors;
    private ButtonControl previousButton = null;
    private ButtonControl nextButton = null;
    private LanguageSwitchingListener languageSelectionListener;

    public KeyboardLanguageSelectionFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void click(final Control control) {
        if (languageSelectionListener != null) {
            // The cast holds because in this file only the rows made by createControl register
            // this fragment as their click listener.
            final LanguageMenuItemHolder holder = (LanguageMenuItemHolder) control;
            languageSelectionListener.onLanguageSwitch(holder.getLanguageId());
        }
    }

    @Override
    public void init() {
        super.init();

        final ResourcesManager resourcesManager = getResourcesManager();

        // The adapter has to exist before the menu is created, because it is handed to setAdapter
        // straight away.
        menuAdapter = createMenuAdapter();

        languageMenu = new AbstractPageMenuControl<>(getBravebexContext());
        languageMenu.setAdapter(menuAdapter);
        languageMenu.setSize(15f, 12f);
        languageMenu.setCellSize(15.0f, 2.5f);
        languageMenu.setPivot(0.5f, 0.5f);
        // A left swipe moves to the next page and a right swipe to the previous one; up and down
        // return false, reporting that those swipes were not handled.
        languageMenu.setSwipeListener(new TouchpadSwipeDetector.TouchpadSwipeListener() {
            @Override
            public boolean onSwipeLeft() {
                showNextPage();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                showPreviousPage();
                return true;
            }

            @Override
            public boolean onSwipeUp() {
                return false;
            }

            @Override
            public boolean onSwipeDown() {
                return false;
            }
        });
        addControl(languageMenu);

        previousButton = new ButtonControl();
        previousButton.setNormalSprite(resourcesManager.getSprite("arrow_left_normal"));
        previousButton.setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"));
        previousButton.setPivot(0.5f, 0.5f);
        previousButton.setSize(2f, 2f);
        // Places the arrow one unit left of the menu's left edge, measured to the arrow's centre;
        // with the menu at x 0, width 15 and the arrow 2 wide this gives 0 - 1 - 7.5 - 1 = -9.5,
        // at depth -1.
        previousButton.setPosition(languageMenu.getX() - 1f - languageMenu.getWidth() / 2f -
                previousButton.getWidth() / 2f, languageMenu.getY(), -1f);
        previousButton.setAlpha(1f);
        previousButton.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                showPreviousPage();
            }
        });
        addControl(previousButton);

        nextButton = new ButtonControl();
        nextButton.setNormalSprite(resourcesManager.getSprite("arrow_right_normal"));
        nextButton.setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"));
        nextButton.setAlpha(1f);
        nextButton.setSize(2f, 2f);
        nextButton.setPivot(0.5f, 0.5f);
        // Mirrors the previous arrow; with the same numbers the centre lands at 0 + 1 + 7.5 + 1 =
        // 9.5.
        nextButton.setPosition(languageMenu.getX() + 1f + languageMenu.getWidth() / 2f +
                nextButton.getWidth() / 2f, languageMenu.getY(), -1f);
        nextButton.setOnClickListener(new OnControlClick() {
            @Override
            public void click(final Control control) {
                showNextPage();
            }
        });

        addControl(nextButton);

        // The default list is used only when setLanguageDescriptors was not called before init.
        if (languageDescriptors == null) {
            languageDescriptors = InputLanguageDescriptor.getDefaultInputLanguageDescriptors();
        }

        // Runs after the fallback because checkVisibility reads languageDescriptors.size().
        checkVisibility();
    }

    /**
     * Needs init to have run first, since languageMenu is only created there.
     */
    public void invalidate() {
        languageMenu.notifyDataSetChanged();
    }

    /**
     * One menu row: it inflates an Android layout into its view and holds the id, name,
     * description and selected flag of the descriptor bound to it.
     */
    private class LanguageMenuItemHolder extends ViewControl {
        private ImageView keyboardIcon;
        private ImageView okIcon;
        private TextView languageNameView;
        private TextView sourceView;
        /**
         * Used by the unfocus listener and by showControl for rows that are not the current
         * language; refreshView sets 0.5 directly instead.
         */
        private float inactiveAlpha = 0.6f;
        private boolean viewInitialized = false;

        private boolean selected = false;
        private LayoutInflater inflater;

        private String languageName = "";
        private String languageDescription = "";
        private int languageId;

        public LanguageMenuItemHolder(@NonNull final BravebexContext bravebexContext) {
            super(bravebexContext);
            inflater = LayoutInflater.from(bravebexContext.getResourcesManager().getContext());
        }

        public int getLanguageId() {
            return languageId;
        }

        public float getInactiveAlpha() {
            return inactiveAlpha;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * The guard lets bindControl call this before init has inflated the view, and keeps it
         * from touching null views.
         */
        public void refreshView() {
            if (!viewInitialized) {
                return;
            }
            languageNameView.setText(languageName);
            sourceView.setText(languageDescription);
            if (selected) {
                keyboardIcon.setImageResource(R.drawable.keyboard_active);
                okIcon.setVisibility(View.VISIBLE);
                setAlpha(1f);
            } else {
                keyboardIcon.setImageResource(R.drawable.keyboard_inactive);
                okIcon.setVisibility(View.INVISIBLE);
                // Unselected rows are dimmed and lose the check icon; selected rows show the
                // active keyboard icon at full alpha.
                setAlpha(0.5f);
            }
            invalidateView();
        }

        @Override
        public void init() {
            super.init();

            // Inflated with no parent, because the view is hosted by this control rather than
            // attached to an Android view group.
            final View view = inflater.inflate(R.layout.language_selection_menu_item, null);
            setView(view);

            keyboardIcon = (ImageView) findViewById(R.id.keyboard_icon);
            okIcon = (ImageView) findViewById(R.id.ok_icon);
            languageNameView = (TextView) findViewById(R.id.tv_language);
            sourceView = (TextView) findViewById(R.id.tv_keyboard_source);

            // The flag is set before refreshView so that values bound before init appear once the
            // views exist.
            viewInitialized = true;
            refreshView();
        }

        /**
         * Only copies the fields; the new text reaches the views when refreshView is called next,
         * as bindControl does.
         */
        public void bindDescriptor(InputLanguageDescriptor descriptor) {
            languageId = descriptor.getLanguageId();
            languageName = descriptor.getLanguageName();
            languageDescription = descriptor.getLanguageDescription();
        }

        /**
         * Stores the flag only; it is drawn when refreshView runs.
         */
        public void setSelected(final boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
            }
        }
    }

    public void setLanguageProvider(final LanguageProvider languageChecker) {
        this.languageProvider = languageChecker;
    }

    /**
     * Before init the menu is still null, so the list is only stored, and init will then skip the
     * default fallback.
     */
    public void setLanguageDescriptors(final List<InputLanguageDescriptor> languageDescriptors) {
        this.languageDescriptors = languageDescriptors;
        if (languageMenu != null) {
            languageMenu.notifyDataSetInvalidated();
        }
    }

    public void setLanguageSelectionListener(final LanguageSwitchingListener languageSelectionListener) {
        this.languageSelectionListener = languageSelectionListener;
    }

    /**
     * The previous arrow shows when the menu is past its first item; the next arrow shows while
     * items remain beyond the current page. With 7 languages and 3 visible items, index 0 hides
     * previous and shows next (0 + 3 < 7), and index 6 shows previous and hides next (9 < 7 is
     * false).
     */
    private void checkVisibility() {
        if (languageMenu.getIndex() > 0) {
            previousButton.setVisible(true);
        } else {
            previousButton.setVisible(false);
        }

        if (languageMenu.getIndex() + languageMenu.getVisibleItems() < languageDescriptors.size()) {
            nextButton.setVisible(true);
        } else {
            nextButton.setVisible(false);
        }

        languageMenu.notifyDataSetChanged();
    }

    private void showPreviousPage() {
        // Steps back only when a whole page lies before the index; with 3 visible items index 3
        // goes to 0, and index 0 does nothing.
        if (languageMenu.getIndex() >= languageMenu.getVisibleItems()) {
            languageMenu.setIndex(languageMenu.getIndex() - languageMenu.getVisibleItems());
            checkVisibility();
        }
    }

    private void showNextPage() {
        // With 7 items and 3 visible, the index goes 0 to 3 to 6 and then stops, since 6 + 3 < 7
        // is false; the last page holds one row.
        if (languageMenu.getIndex() + languageMenu.getVisibleItems() < languageDescriptors.size()) {
            languageMenu.setIndex(languageMenu.getIndex() + languageMenu.getVisibleItems());
            checkVisibility();
        }
    }

    /**
     * Builds a one-column, three-row adapter whose count is read from languageDescriptors on each
     * call, so a replaced list changes the count.
     */
    private AbstractPageMenuControl.AbstractPageMenuAdapter<LanguageMenuItemHolder> createMenuAdapter() {
        return new AbstractPageMenuControl.AbstractPageMenuAdapter<LanguageMenuItemHolder>() {
            @Override
            public int getColumns() {
                return 1;
            }

            @Override
            public int getRows() {
                return 3;
            }

            @Override
            public int getCount() {
                return languageDescriptors.size();
            }

            @Override
            public LanguageMenuItemHolder createControl(final float cellWidth, final float cellHeight) {
                final LanguageMenuItemHolder menuItemHolder = new LanguageMenuItemHolder(getBravebexContext());

                menuItemHolder.setFixedSize(cellWidth, cellHeight);
                menuItemHolder.setPivot(0.5f, 0.5f);
                // Rows start hidden and become visible when bindControl or showControl runs for
                // them.
                menuItemHolder.setVisible(false);
                menuItemHolder.setOnClickListener(KeyboardLanguageSelectionFragment.this);
                // Focus raises a row to full alpha; losing focus returns it to 1 if it is
                // selected, or to its inactive alpha otherwise.
                menuItemHolder.setOnFocusListener(new OnControlFocus() {
                    @Override
                    public void onControlFocused(final Control control) {
                        control.setTargetAlpha(1f);
                    }

                    @Override
                    public void onControlUnfocused(final Control control) {
                        final LanguageMenuItemHolder item = (LanguageMenuItemHolder) control;
                        control.setTargetAlpha(item.isSelected() ? 1f : item.getInactiveAlpha());
                    }
                });
                return menuItemHolder;
            }

            @Override
            public void bindControl(final LanguageMenuItemHolder menuItemHolder, final int index, final int row) {
                // The index addresses the descriptor list directly, and the row counts as selected
                // when its id equals the provider's current language.
                menuItemHolder.bindDescriptor(languageDescriptors.get(index));
                menuItemHolder.setSelected(menuItemHolder.getLanguageId() == languageProvider.getCurrentLanguage());
                menuItemHolder.refreshView();

                menuItemHolder.setVisible(true);
            }

            @Override
            public void unbindControl(final LanguageMenuItemHolder menuItemHolder) {
            }

            @Override
            public void removeControl(final LanguageMenuItemHolder menuItemHolder) {
            }

            @Override
            public void showControl(final LanguageMenuItemHolder menuItemHolder, final int index, final float x, final float y, final int z) {
                menuItemHolder.setVisible(true);
                // Alpha is worked out from the provider's current language rather than from the
                // row's selected flag: 1 for the current language, 0.6 for the others.
                menuItemHolder.setAlpha(languageProvider.getCurrentLanguage() == menuItemHolder.getLanguageId() ? 1f : menuItemHolder.getInactiveAlpha());
            }

            @Override
            public void hideControl(final LanguageMenuItemHolder menuItemHolder, final int index, final float x, final float y, final int z) {
                menuItemHolder.setVisible(false);
            }
        };
    }

    /**
     * Receives the language id of the row that was clicked.
     */
    public interface LanguageSwitchingListener {
        void onLanguageSwitch(int languageId);
    }
}
