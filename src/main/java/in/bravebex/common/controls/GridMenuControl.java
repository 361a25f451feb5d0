/*
 * Lays out adapter-supplied controls as a paged grid at depth zDepth, with a row of previous,
 * extra and next buttons beneath it. Each row is spread out by stepping the orientation passed to
 * setOrientation, not by changing X. init2 wires the header and page buttons and sets needsLayout,
 * so the first update runs a full reset layout; the page buttons later re-run layoutPage for the
 * new page only. Child controls get parentProvider1 as their parent. Focus callbacks from cells
 * and buttons record focusedControl, and update moves the header frame onto it each frame.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;

public class GridMenuControl extends Control implements OnControlFocus {
	/**
	 * Passed as the page buttons' animation speed in init2.
	 */
	private float buttonMargin = 3;
	/**
	 * Width and height of each page button, and the button part of the spacing step in
	 * layoutButtons.
	 */
	private float buttonSize = 2;
	/**
	 * Added to the focused control's width and height when sizing the header, so a 50 by 15 cell
	 * gets a 51 by 16 header.
	 */
	private float focusOffset = 1;
	/**
	 * Cell size plus gap sets the grid spacing, which layoutPage caps just under 2 * zDepth.
	 */
	private float cellWidth = 50;
	private float cellHeight = 15;
	private float gapY = 3;
	private float gapX = 5;
	private float buttonGap = 1;
	/**
	 * A full page holds columnCount * rowCount cells, 8 with these defaults.
	 */
	private int columnCount = 4;
	private int rowCount = 2;
	/**
	 * Y of the button row: one spacing below the grid, or just below the textbox when the adapter
	 * is empty.
	 */
	private float contentHeight = 0;
	
	/**
	 * Zero-based page; pageCount is 0 until a layout with items runs, and stays 0 for an empty
	 * adapter.
	 */
	int currentPage = 0;
	int pageCount = 0;

	private MenuAdapter adapter = null;
	/**
	 * Controls created so far, indexed like the adapter; a null slot means that item's control has
	 * not been made yet, so cells are built page by page as pages are shown.
	 */
	private Control[] pageControls = null;
	private TextboxControl textbox = null;
	private ButtonControl prevButton = null;
	private ButtonControl nextButton = null;
	/**
	 * Placed between the previous and next buttons by layoutButtons, in list order.
	 */
	private ArrayList<ButtonControl> extraButtons = new ArrayList<>();
	private Control headerControl = null;
    
    /**
     * Last control that reported focus, or null; the header frame follows it.
     */
    private Control focusedControl = null;
	/**
	 * Set by init2 and requestLayout; the next update clears it and runs a full reset layout.
	 */
	private boolean needsLayout = false;
    protected final SoundManager soundManager;
    // координата Z, на которой располагаются элементы меню
	float zDepth = 15;

	public GridMenuControl(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	@Override
	public void setParent(ParentProvider parentProvider) {
		super.setParent(parentProvider);

		// Keeps the children's provider chained to the same parent as this control.
		parentProvider1.setParent(parentProvider);
	}

	/**
	 * Parent handed to every child this control places; it reports ParentProvider's own depth
	 * minus zDepth plus this control's Z.
	 */
	private ParentProvider parentProvider1 = new ParentProvider() {
		@Override
		public float getDepth() {
			return super.getDepth() - zDepth + GridMenuControl.this.getZ();
		}
	};

	/**
	 * Needs the adapter set first, since the header and page buttons are registered with it here.
	 */
	@Override
	public void init2() {
		super.init2();
		
		// Starts hidden; update moves it onto whichever control has focus.
		if (headerControl != null) {
	    	headerControl.setPosition(0, 0, 0);
	    	headerControl.setPivot(0.5f, 0.5f);
	    	headerControl.setZOrder(10);
	    	headerControl.setVisible(false);
			adapter.addControl(headerControl);
			headerControl.setParent(parentProvider1);
		}
        
		if (prevButton != null) {
	    	// Page buttons grow on hover only when there is no header frame to mark focus.
	    	prevButton.setHoverScale(headerControl != null ? 1 : 1.2f);
			prevButton.setAnimationSpeed(buttonMargin);
			prevButton.setSize(buttonSize, buttonSize);
			prevButton.setPivot(0.5f, 0.5f);
			prevButton.setOnClickListener(new OnControlClick() {
				@Override
				public void onClick(Control control) {
					// Clicks on the first page are ignored; layoutPage(false) keeps the created
					// controls and only places the cells of the new page.
					if (currentPage > 0) {
						currentPage--;
						layoutPage(false);
					}
				}
			});
			prevButton.setOnFocusListener(this);
			prevButton.setVisible(false);
			adapter.addControl(prevButton);
	        prevButton.setParent(parentProvider1);
		}
        
		if (nextButton != null) {
			nextButton.setHoverScale(headerControl == null ? 1.2f : 1.0f);
			nextButton.setAnimationSpeed(buttonMargin);
	        nextButton.setOnFocusListener(this);
			nextButton.setSize(buttonSize, buttonSize);
			nextButton.setPivot(0.5f, 0.5f);
			nextButton.setVisible(false);
			nextButton.setOnClickListener(new OnControlClick() {
				@Override
				public void onClick(Control control) {
					// Likewise on the last page: with pageCount 2, only page 0 can move forward.
					if (currentPage < pageCount - 1) {
						currentPage++;
						layoutPage(false);
					}
				}
			});
			adapter.addControl(nextButton);
	        nextButton.setParent(parentProvider1);
		}
		
		// The layout itself waits for the next update.
		needsLayout = true;
	}
	
	public void setPrevButton(ButtonControl prevButton) {
		this.prevButton = prevButton;
	}
	
	public void setNextButton(ButtonControl nextButton) {
		this.nextButton = nextButton;
	}
	
	public void setHeaderControl(Control headerControl) {
		this.headerControl = headerControl;
	}

	@Override
	public void update(long elapsedTime) {
		super.update(elapsedTime);

		// A pending layout runs in full here, dropping all page controls and returning to page 0.
		if (needsLayout) {
			needsLayout = false;
			layoutPage(true);
		}
		
		if (headerControl != null) {
			if (focusedControl != null) {
				// The header takes the focused control's position and orientation, 0.5 lower in Z,
				// so it lines up with that control.
				headerControl.setPosition(focusedControl.getX(), focusedControl.getY(), focusedControl.getZ() - 0.5f);
				headerControl.orientationX = focusedControl.orientationX;
				headerControl.orientationY = focusedControl.orientationY;
				headerControl.setVisible(true);
			} else {
				headerControl.setVisible(false);
			}
		}
	}
	
	/**
	 * With reset, page state is cleared and every page control goes back to the adapter; without
	 * reset, existing controls are reused and only the current page is placed.
	 */
	private void layoutPage(boolean reset) {
		if (reset) {
			currentPage = 0;
			pageCount = 0;
			contentHeight = 0;
			releaseControls();
		}
		
		// An empty adapter shows the textbox, places the button row just below it and skips the
		// grid; with pageCount 0, both page buttons end up hidden.
		if (adapter.getCount() == 0) {
			if (textbox != null) {
				textbox.setVisible(true);
				contentHeight = textbox.getTop() + buttonSize / 2 + buttonGap;
			}

			layoutButtons();
			return;
		} else if (textbox != null) {
			textbox.setVisible(false);
		}

		// While hidden, no cells or buttons are placed, though a reset has already released the
		// old controls.
		if (!visible) {
			return;
		}
		
		int count = adapter.getCount();

		// After a reset the array is gone, so it is reallocated here and pageCount worked out: 10
		// items on a 4 by 2 page give 10 / 8 + 1 = 2 pages.
		if (pageControls == null) {
			pageControls = new Control[count];
			currentPage = 0;
			pageCount = count / (columnCount*rowCount) + (count%(columnCount*rowCount) == 0 ? 0 : 1);
		}

		// For 10 items, 4 columns and 2 rows: page 0 starts at 0 with 10 left, 4 per row, min(10 /
		// 4 + 1, 2) = 2 rows and n = 8; page 1 starts at 8 with 2 left, 2 per row and n = min(2,
		// 4) = 2.
		int firstElementIndex = columnCount * rowCount * currentPage;

		int elementsCount = count - firstElementIndex;
		int itemsPerRow = Math.min(elementsCount, columnCount);
		
		int rowsCount = Math.min(elementsCount/itemsPerRow + 1, rowCount);
		
	    int currentRow = 0;
	    int currentColumn = 0;

		float z = zDepth;

		// Spacing is cell size plus gap, capped just under 2 * zDepth: the defaults give
		// min(29.999, 55) = 29.999 across and min(29.999, 18) = 18 down.
		float maxWidth = (float) Math.min(z*2 - 0.001f, cellWidth + gapX);
		float maxHeight = (float) Math.min(z*2 - 0.001f, cellHeight + gapY); 
		
	    // 29.999 / 15 is about 2, so four cells get orientations -3, -1, 1, 3, centred on 0.
	    double cellGapX = scaleToDepth(maxWidth);
	    double orientationX = -(((itemsPerRow - 1) * cellGapX) / 2f);
		
	    // Rows are centred on positionY using the full rowCount, so with spacing 18 and 2 rows
	    // they sit at positionY - 9 and positionY + 9, even when a page fills only one row.
	    float itemOffset = positionY - (maxHeight * (rowCount - 1)) / 2; 
		int n = Math.min(elementsCount, itemsPerRow * rowsCount);
	    for(int i = 0, index = firstElementIndex; currentRow < rowsCount && i < n; i++, index++, currentColumn++) {
	    	Control control = pageControls[index];
			
	    	// A cell made on an earlier visit is reused; otherwise the adapter makes one, and it
	    	// is inserted at the item's index, sized as a cell, wired for focus and registered.
	    	if (control != null) {
        		control.setVisible(true);
        	} else {
				control = adapter.getControl();
				adapter.insertControl(control, index);
				control.setVisible(true);
	    		control.setSize(cellWidth, cellHeight);
	    		control.setPivot(0.5f, 0.5f);
				control.setOnFocusListener(this);
				pageControls[index] = control;

        		adapter.addControl(control);
        		control.setParent(parentProvider1);
        	}

	    	// Every cell shares X = 0 and depth z; its column comes only from the orientation, and
	    	// its row from itemOffset.
	    	control.setPosition(0, itemOffset, z);

	        control.setOrientation(0, orientationX);
	        
			// At the end of a row the orientation returns to the left edge, and currentColumn
			// becomes -1, which the loop header turns into 0.
			if (currentColumn >= itemsPerRow - 1) {
				orientationX = -(((itemsPerRow - 1) * cellGapX) / 2f);
				currentColumn = -1;
	        	currentRow++;
	        	itemOffset += maxHeight;
			} else {
				orientationX += cellGapX;
			}
        }
	    
	    // With the defaults this is getY() - 9 + 36 = getY() + 27, one spacing below the second
	    // row.
	    contentHeight = getY() - (maxHeight * (rowCount - 1)) / 2 + (maxHeight * rowCount);
	    
	    // Hides controls made for other pages, so only the current page's n cells stay visible.
	    for(int i = 0; i < count; i++) {
	    	if ((i < firstElementIndex || i >= firstElementIndex + n)
	    			&& pageControls[i] != null) {
	    		pageControls[i].setVisible(false);
	    	}
	    }
	    
	    // Layout buttons
	    layoutButtons();
	}
	
	/**
	 * Divides a size by zDepth to get the orientation step for items of that size at that depth,
	 * e.g. 3 / 15 = 0.2.
	 */
	private double scaleToDepth(float size) {
		return size / zDepth;
	}
	
	/**
	 * Places prev, the extra buttons, then next, centred on orientation 0 at Y contentHeight; with
	 * no extras, size 2 and gap 1, the step is 0.2, giving -0.1 and 0.1. Both page buttons are
	 * used without a null check, so both must be set.
	 */
	private void layoutButtons() {
		int buttonsCount = extraButtons.size() + 2;
	    float z = zDepth;
	    float maxWidth = (float) Math.min(z*2 - 0.001f, buttonSize + buttonGap); 
	    double cellGapX = scaleToDepth(maxWidth);
	    double orientationX = -(((buttonsCount - 1) * cellGapX) / 2f);
	    
	    prevButton.setPosition(0, contentHeight, z);
        prevButton.setOrientation(0, orientationX);
	    
        orientationX += cellGapX;
        
        for(ButtonControl button : extraButtons) {
  	        button.setVisible(true);
  	        button.setPosition(0, contentHeight, z);
  	        button.setOrientation(0, orientationX);
        	orientationX += cellGapX;
        }
        
        nextButton.setPosition(0, contentHeight, z);
        nextButton.setOrientation(0, orientationX);
		
        // A page button shows only when there is a page to move to; if a hidden one held focus,
        // focus is dropped so the header leaves it.
        prevButton.setVisible(currentPage > 0);
        nextButton.setVisible(currentPage < pageCount - 1);

		if ((nextButton == focusedControl && !nextButton.isVisible())
				|| (prevButton == focusedControl && !prevButton.isVisible())) {
			focusedControl = null;
		}
	}
	
	/**
	 * One empty slot per adapter item; each reset layout reallocates the array with the count at
	 * that time.
	 */
	public void setAdapter(MenuAdapter adapter) {
		this.adapter = adapter;
		pageControls = new Control[adapter.getCount()];

		Arrays.fill(pageControls, null);
	}
	
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setCellSize(float cellWidth, float cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}
	
	@Override
	public void release() {
		super.release();

		nextButton = null;
		prevButton = null;
		pageControls = null;
	}
	
	/**
	 * Gives every created page control back to the adapter and drops the array, so the next layout
	 * starts with no cells; does nothing without an adapter or an array.
	 */
	public void releaseControls() {
		if (adapter == null || pageControls == null) {
			return;
		}

		for(Control control : pageControls) {
			if (control != null) {
				adapter.removeControl(control);
			}
		}

		pageControls = null;
	}
	
	/**
	 * Needs the adapter set first, since the textbox is registered with it here; a different
	 * earlier textbox is removed from it first. It stays hidden until layoutPage finds the adapter
	 * empty.
	 */
	public void setTextbox(TextboxControl textbox) {
		if (this.textbox != textbox && this.textbox != null) {
			adapter.removeControl(this.textbox);
		}

		this.textbox = textbox;
		this.textbox.setVisible(false);
		adapter.addControl(textbox);
	}

	/**
	 * Only flags the layout; the full reset layout runs on the next update.
	 */
	public void requestLayout() {
		needsLayout = true;
	}
	
	public void setGap(float gapX, float gapY) {
		this.gapX = gapX;
		this.gapY = gapY;
	}
	
	public void setButtonMetrics(float buttonSize, float buttonsGap) {
		this.buttonSize = buttonSize;
		this.buttonGap = buttonsGap;
	}

	@Override
	public void onFocusGained() { }

	@Override
	public void onFocusLost() { }

	/**
	 * Acts only when focus moves: the header is resized to the control plus focusOffset and
	 * rebuilt, and sound 0 plays once per move.
	 */
	@Override
	public void onControlFocused(Control control) {
		if (focusedControl != control) {
			focusedControl = control;

			if (headerControl != null) {
				headerControl.setSize(control.width + focusOffset, control.height + focusOffset);
	    		headerControl.buildGeometry();
			}

			soundManager.play(0);
		}
	}

	/**
	 * Clears focus only if the control losing it is the recorded one, so a late unfocus from an
	 * older control keeps the newer focus.
	 */
	@Override
	public void onControlUnfocused(Control control) {
        if (focusedControl == control) {
        	focusedControl = null;
        }
	}

	public static class Builder {
		final Resources resources;
		final SoundManager soundManager;

		public Builder(Resources resources, SoundManager soundManager) {
			this.resources = resources;
			this.soundManager = soundManager;
		}

		/**
		 * Builds a menu with page buttons and a header image from resource ids, recycling each
		 * decoded bitmap once its control has taken it; the adapter and sizes are still to be set
		 * before init2.
		 */
		public GridMenuControl build(
				int prevButtonImageResId,
				int nextButtonImageResId,
				int headerImageResid
		) {
			final GridMenuControl gridMenuControl = new GridMenuControl(soundManager);

			final ButtonControl prevButton = new ButtonControl();
			final Bitmap prevButtonImage = BitmapFactory.decodeResource(resources, prevButtonImageResId);
			prevButton.setTextures(prevButtonImage, null);
			prevButtonImage.recycle();

			gridMenuControl.setPrevButton(prevButton);

			final ButtonControl nextButton = new ButtonControl();
			final Bitmap nextButtonImage = BitmapFactory.decodeResource(resources, nextButtonImageResId);
			nextButton.setTextures(nextButtonImage, null);
			nextButtonImage.recycle();

			gridMenuControl.setNextButton(nextButton);

			final ImageControl headerControl = new ImageControl();
			final Bitmap headerImage = BitmapFactory.decodeResource(resources, headerImageResid);
			headerControl.setBitmap(headerImage);
			headerImage.recycle();

			gridMenuControl.setHeaderControl(headerControl);

			return gridMenuControl;
		}

	}
}
