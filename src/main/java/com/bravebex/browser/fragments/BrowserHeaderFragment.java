/*
 * Builds a VR browser header bar: a translucent background, back, forward and refresh buttons on
 * the left, home and bookmark buttons on the right, a title textbox with a search button between
 * them, and a loading bar along the bottom edge. init() creates every control, and the setters
 * that touch controls check for null, so calls made before init() only store state that init()
 * applies later. Availability flags feed updateControlsVisibility, which hides or shows buttons
 * and invalidates the size. updateSize then repacks the visible buttons and stretches the textbox
 * over the space left between them. Every button click is passed to the optional
 * HeaderButtonsListener.
 */
package com.bravebex.browser.fragments;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

public class BrowserHeaderFragment extends FrameLayout {

    private ButtonControl backButton;
    private ButtonControl forwardButton;
    private ButtonControl refreshButton;
    private ButtonControl homeButton;
    private ButtonControl searchButton;
    private ButtonControl bookmarkButton;
    private TextboxControl titleTextbox;
    private RectangleControl background;
    private RectangleControl loadingBar;

    /**
     * Layout sizes in control units; setButtonSize and setPadding only store values, so they take
     * effect at the next init or updateSize.
     */
    private float buttonSize = 2.0f;
    /**
     * 2 * 0.0625 gives a bar 0.125 units tall.
     */
    private float loadingBarHeight = 2.0f * 0.0625f;
    private float padding = 0.5f;

    /**
     * Fraction of the header width covered by the loading bar; kept so updateSize can rescale the
     * bar when the width changes.
     */
    private double loadingProgress = 0;

    private boolean loading = false;
    private boolean bookmarkActive = false;

    /**
     * Availability flags read by updateControlsVisibility; changing one through its setter
     * relayouts only once the header has a parent.
     */
    private boolean navigationAvailable = true;
    private boolean bookmarksAvailable = false;
    private boolean homeAvailable = true;
    private boolean searchAvailable = true;

    private HeaderButtonsListener headerButtonsListener;

    public BrowserHeaderFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @NonNull
    public String getTitleText() {
        // Before init or when the textbox holds no text, an empty string is returned instead of
        // null.
        final String titleText = titleTextbox != null ? titleTextbox.getText() : null;
        return (null != titleText) ? titleText : "";
    }

    @Override
    public void init() {
        super.init();
        final float controlWidth = getWidth();
        final float controlHeight = getHeight();

        final float centerHeight = controlHeight / 2;

        background = ControlsBuilder.createRectangle(
                0, 0, 0,
                0, 0,
                controlWidth, controlHeight,
                0x7f444444, -100, false, null, null);
        addControl(background);

        backButton = new ButtonControl();
        // Button x is padding + buttonSize / 2, which with the defaults is 0.5 + 1 = 1.5, so the
        // button sits one padding in from the left edge.
        ControlsBuilder.setBaseProperties(
                backButton, padding + buttonSize / 2, centerHeight, 0,
                0.5f, 0.5f,
                buttonSize, buttonSize);

        backButton.setNormalSprite(getResourcesManager().getSprite("browser_back_icon_normal"));
        backButton.setActiveSprite(getResourcesManager().getSprite("browser_back_icon_hover"));
        backButton.setDisabledSprite(getResourcesManager().getSprite("browser_back_icon_empty"));
        // Back and forward start disabled until setBackButtonEnabled or setForwardButtonEnabled
        // enables them.
        backButton.setEnabled(false);
        backButton.setOnClickListener(control -> {
            if (headerButtonsListener != null) {
                headerButtonsListener.onBackButtonClick();
            }
        });
        addControl(backButton);

        forwardButton = new ButtonControl();
        // Each left button moves by buttonSize + padding: with the defaults forward lands at 1 + 3
        // = 4 and refresh at 1.5 + 5 = 6.5.
        ControlsBuilder.setBaseProperties(
                forwardButton, padding * 2 + buttonSize * 1.5f, centerHeight, 0,
                0.5f, 0.5f,
                buttonSize, buttonSize);

        forwardButton.setNormalSprite(getResourcesManager().getSprite("browser_forward_icon_normal"));
        forwardButton.setActiveSprite(getResourcesManager().getSprite("browser_forward_icon_hover"));
        forwardButton.setDisabledSprite(getResourcesManager().getSprite("browser_forward_icon_empty"));
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(control -> {
            if (headerButtonsListener != null) {
                headerButtonsListener.onForwardButtonClick();
            }
        });
        addControl(forwardButton);

        refreshButton = new ButtonControl();
        ControlsBuilder.setBaseProperties(
                refreshButton, padding * 3 + buttonSize * 2.5f, centerHeight, 0,
                0.5f, 0.5f,
                buttonSize, buttonSize);

        refreshButton.setNormalSprite(getResourcesManager().getSprite("browser_refresh_icon_normal"));
        refreshButton.setActiveSprite(getResourcesManager().getSprite("browser_refresh_icon_hover"));
        refreshButton.setDisabledSprite(getResourcesManager().getSprite("browser_refresh_icon_empty"));
        refreshButton.setOnClickListener(control -> {
            if (headerButtonsListener != null) {
                headerButtonsListener.onRefreshButtonClick();
            }
        });
        addControl(refreshButton);

        homeButton = new ButtonControl();
        // Mirrors the left layout from the right edge: a width of 40 puts home at 38.5 and
        // bookmark at 36.
        ControlsBuilder.setBaseProperties(
                homeButton, controlWidth - padding - buttonSize / 2, centerHeight, 0,
                0.5f, 0.5f,
                buttonSize, buttonSize);
        homeButton.setNormalSprite(getResourcesManager().getSprite("browser_home_icon_normal"));
        homeButton.setActiveSprite(getResourcesManager().getSprite("browser_home_icon_hover"));
        // The disabled sprite is the same as the normal one, so disabling home leaves its look
        // unchanged.
        homeButton.setDisabledSprite(getResourcesManager().getSprite("browser_home_icon_normal"));
        homeButton.setFocusable(true);
        homeButton.setOnClickListener(control -> {
            if (headerButtonsListener != null) {
                headerButtonsListener.onHomeButtonClick();
            }
        });
        addControl(homeButton);

        bookmarkButton = new ButtonControl();
        ControlsBuilder.setBaseProperties(
                bookmarkButton, controlWidth - padding * 2 - buttonSize * 1.5f, centerHeight, 0,
                0.5f, 0.5f,
                buttonSize, buttonSize);
        bookmarkButton.setNormalSprite(getResourcesManager().getSprite("browser_bookmark_icon_normal"));
        bookmarkButton.setActiveSprite(getResourcesManager().getSprite("browser_bookmark_icon_normal_hover"));
        bookmarkButton.setDisabledSprite(getResourcesManager().getSprite("browser_bookmark_icon_normal"));
        bookmarkButton.setOnClickListener(control -> {
            if (headerButtonsListener != null) {
                // Passes the state from before the click; the header never flips bookmarkActive
                // itself, so the caller must call setBookmarkActive to update the icon.
                headerButtonsListener.onBookmarkButtonClick(bookmarkActive);
            }
        });

        addControl(bookmarkButton);

        // One handler is shared by the title textbox and the search button, so clicking either
        // starts the search.
        OnControlClick onControlClickListener = control -> {
            if (headerButtonsListener != null) {
                headerButtonsListener.onSearchButtonClick();
            }
        };

        titleTextbox = new TextboxControl();
        // Width left over after 7 paddings and 5 buttons: with a width of 40 this is 40 - 3.5 - 10
        // = 26.5, centred at 2 + 6 + 13.25 = 21.25.
        final float desiredWidth = controlWidth - padding * 7 - buttonSize * 5;
        ControlsBuilder.setBaseProperties(
                titleTextbox,
                padding * 4 + buttonSize * 3 + desiredWidth / 2,
                centerHeight, 0,
                0.5f, 0.5f,
                desiredWidth, buttonSize);
        titleTextbox.setTextColor(Color.WHITE);
        titleTextbox.setBackgroundColor(Color.GRAY);
        titleTextbox.setSortIndex(-10);
        titleTextbox.setOnClickListener(onControlClickListener);

        addControl(titleTextbox);

        searchButton = new ButtonControl();
        // Placed from the textbox's right edge and y, so the textbox must be positioned before
        // this point.
        ControlsBuilder.setBaseProperties(
                searchButton,
                titleTextbox.getRight() - buttonSize / 2, titleTextbox.getY(), 0,
                0.5f, 0.5f,
                buttonSize, buttonSize);
        searchButton.setNormalSprite(getResourcesManager().getSprite("search_icon_normal"));
        searchButton.setActiveSprite(getResourcesManager().getSprite("search_icon_pressed"));
        searchButton.setOnClickListener(onControlClickListener);
        addControl(searchButton);

        loadingBar = ControlsBuilder.createRectangle(
                0, controlHeight, 0,
                0, 1,
                controlWidth, loadingBarHeight,
                0xFFF68C1F, false);
        addControl(loadingBar);

        // Applies the availability flags that were stored before init created the controls.
        updateControlsVisibility();
    }

    public boolean isBookmarkActive() {
        return bookmarkActive;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setBackButtonEnabled(final boolean enabled) {
        if (backButton != null) {
            backButton.setEnabled(enabled);
        }
    }

    public void setBookmarkActive(final boolean activate) {
        // The sprites are swapped only when the state really changes.
        if (this.bookmarkActive != activate) {
            this.bookmarkActive = activate;
            checkVisibility();
        }
    }

    public void setBookmarksAvailable(boolean bookmarksAvailable) {
        if (this.bookmarksAvailable != bookmarksAvailable) {
            this.bookmarksAvailable = bookmarksAvailable;
            // Without a parent the flag is only stored, and the next init applies it.
            if (parent != null) {
                updateControlsVisibility();
            }
        }
    }

    public void setButtonSize(float buttonSize) {
        this.buttonSize = buttonSize;
    }

    public void setForwardButtonEnabled(final boolean enabled) {
        if (forwardButton != null) {
            forwardButton.setEnabled(enabled);
        }
    }

    public void setHeaderButtonsListener(HeaderButtonsListener headerButtonsListener) {
        this.headerButtonsListener = headerButtonsListener;
    }

    public void setHomeAvailable(boolean homeAvailable) {
        if (this.homeAvailable != homeAvailable) {
            this.homeAvailable = homeAvailable;
            if (parent != null) {
                updateControlsVisibility();
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loadingBar != null) {
            loadingBar.setVisible(loading);
            // When loading ends the bar shrinks to zero width, so the next load starts empty.
            if (!loading) {
                loadingBar.setWidth(0);
            }
        }
        if (bookmarkButton != null) {
            // The bookmark button stays disabled while a page loads.
            bookmarkButton.setEnabled(!loading);
        }
    }

    public void setLoadingProgress(double loadingProgress) {
        this.loadingProgress = loadingProgress;
        if (loadingBar != null) {
            // Progress is not clamped; 0.25 on a width of 40 gives a 10-unit bar.
            loadingBar.setWidth((float) (getWidth() * loadingProgress));
        }
    }

    public void setNavigationAvailable(boolean navigationAvailable) {
        if (this.navigationAvailable != navigationAvailable) {
            this.navigationAvailable = navigationAvailable;
            if (parent != null) {
                updateControlsVisibility();
            }
        }
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setSearchAvailable(boolean searchAvailable) {
        if (this.searchAvailable != searchAvailable) {
            this.searchAvailable = searchAvailable;
            if (parent != null) {
                updateControlsVisibility();
            }
        }
    }

    public void setTitleText(final String text) {
        if (titleTextbox != null) {
            titleTextbox.setText(text);
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float controlWidth = getWidth();
        final float controlHeight = getHeight();
        final float centerHeight = controlHeight / 2;

        // Packing starts half a button outside each edge, so the first visible button on each side
        // lands one padding in: on the left -1 + 2.5 = 1.5, on the right width + 1 - 2.5 = width -
        // 1.5.
        final float buttonHalfSize = buttonSize / 2;
        final float rightStartX = controlWidth + buttonHalfSize;
        float leftStartX = -buttonHalfSize;
        final float delta = buttonSize + padding;
        final float buttonPadding = padding + buttonHalfSize;

        background.setSize(controlWidth, controlHeight);
        if (backButton.isVisible()) {
            leftStartX = leftStartX + delta;
            backButton.setPosition(leftStartX, centerHeight, 0);
        }
        if (forwardButton.isVisible()) {
            leftStartX = leftStartX + delta;
            forwardButton.setPosition(leftStartX, centerHeight, 0);
        }
        // Refresh is always placed, so it moves to the first slot when back and forward are
        // hidden.
        leftStartX = leftStartX + delta;
        refreshButton.setPosition(leftStartX, centerHeight, 0);

        float rightEndX = rightStartX;

        if (homeButton.isVisible()) {
            rightEndX = rightEndX - delta;
            homeButton.setPosition(rightEndX, centerHeight, 0);
        }
        if (bookmarkButton.isVisible()) {
            rightEndX = rightEndX - delta;
            bookmarkButton.setPosition(rightEndX, centerHeight, 0);
        }

        // The textbox starts one padding past the right edge of refresh and ends one padding
        // before the innermost right button; with the defaults and refresh at 6.5 it starts at 8.
        float textBoxLeft = leftStartX + buttonPadding;
        float textBoxRight = rightEndX - buttonPadding;

        if (searchButton.isVisible()) {
            // The search button takes the last buttonSize of that span, and the textbox is
            // shortened by the same amount so the two sit side by side.
            searchButton.setPosition(textBoxRight - buttonHalfSize, centerHeight, 0);
            textBoxRight = textBoxRight - buttonSize;
        }
        final float desiredWidth = textBoxRight - textBoxLeft;
        titleTextbox.setWidth(desiredWidth);
        titleTextbox.setPosition(textBoxLeft + titleTextbox.getWidth() / 2, centerHeight, 0);
        loadingBar.setY(controlHeight);
        // The bar is rebuilt from the stored progress so it keeps its fraction at the new width.
        loadingBar.setSize((float) (controlWidth * loadingProgress), loadingBarHeight);
    }

    /**
     * Despite the name, this swaps the bookmark sprites between the active and normal sets; before
     * init it does nothing.
     */
    private void checkVisibility() {
        if (bookmarkButton == null) {
            return;
        }
        final ResourcesManager resourcesManager = getResourcesManager();
        if (bookmarkActive) {
            bookmarkButton.setNormalSprite(resourcesManager.getSprite("browser_bookmark_icon_active"));
            bookmarkButton.setActiveSprite(resourcesManager.getSprite("browser_bookmark_icon_active_hover"));
        } else {
            bookmarkButton.setNormalSprite(resourcesManager.getSprite("browser_bookmark_icon_normal"));
            bookmarkButton.setActiveSprite(resourcesManager.getSprite("browser_bookmark_icon_normal_hover"));
        }
    }

    /**
     * Back and forward follow navigationAvailable; home and search also need their own flag, while
     * bookmark depends only on bookmarksAvailable. invalidateSize follows because hidden buttons
     * change the packing done in updateSize.
     */
    private void updateControlsVisibility() {
        backButton.setVisible(navigationAvailable);
        forwardButton.setVisible(navigationAvailable);
        homeButton.setVisible(navigationAvailable && homeAvailable);
        searchButton.setVisible(navigationAvailable && searchAvailable);
        bookmarkButton.setVisible(bookmarksAvailable);
        searchButton.setClickable(navigationAvailable && searchAvailable);
        titleTextbox.setClickable(navigationAvailable);
        loadingBar.setVisible(loading);
        invalidateSize();
    }

    /**
     * Callbacks fired by the header buttons; each is called only if a listener has been set.
     */
    public interface HeaderButtonsListener {
        void onBookmarkButtonClick(boolean bookmarked);
        void onForwardButtonClick();
        void onBackButtonClick();
        void onHomeButtonClick();
        void onRefreshButtonClick();
        void onSearchButtonClick();
    }
}
