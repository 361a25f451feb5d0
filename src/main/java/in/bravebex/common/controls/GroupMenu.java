/*
 * Shows a horizontal row of groups whose item controls come from a GroupMenuAdapter; in each group
 * the selected item takes the group's slot, and only that first slot is shown. init2 builds
 * GroupItem and MenuItem records, sizes the menu and prepares the two frame controls. Layout runs
 * on the next update, or at once on setVisible. Each item's timestamp holds group * 100 + item;
 * focus callbacks store it in selectedIndex, and draw decodes it to pick the item that gets the
 * active frame. Clicks on items go straight to the select listener.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.R;
import in.bravebex.common.framework.ResourcesManager;

import java.util.Arrays;

public class GroupMenu extends Control implements OnControlClick, OnControlFocus {
    protected OnControlSelect selectListener = null;
    private float itemWidth = 3;
    private float itemHeight = 3;
    /**
     * About 0.85 with the default item height of 3.
     */
    private float frameWidth = itemHeight * 0.2835821f;
    private float groupGap = 0.5f;
    private float itemGap = 0.3f;
    /**
     * Encoded group * 100 + item of the focused control, or -1 for none.
     */
    private int selectedIndex = -1;
    private GroupMenuAdapter adapter = null;
    private DoubleImageControl leftFrame = null;
    private DoubleImageControl rightFrame = null;
    private GroupItem[] groups = null;
    /**
     * Per group, the index of the item shown in the group's slot; starts at 0.
     */
    private int[] selectedIndices = null;
    /**
     * Set by init2 and selectItem; update clears it and lays the items out.
     */
    private boolean layoutDirty = false;

    /**
     * Needs the adapter and frames set first. Width is the items plus, between neighbours, a gap
     * and two frames: 3 groups give 9 + 2 * (0.5 + 1.70) = about 13.4, and the max keeps it at 0
     * for no groups.
     */
    @Override
    public void init2() {
		final int groupCount = adapter.getGroupCount();
		groups = new GroupItem[groupCount];
        selectedIndices = new int[groupCount];
        Arrays.fill(selectedIndices, 0);
        width = groupCount * itemWidth + Math.max((groupCount - 1) * (groupGap + frameWidth * 2), 0);
        height = itemHeight;
		for(int i = 0; i < groupCount; i++) {
			// One MenuItem for each control the adapter has in group i.
			final int direction = adapter.getGroupSize(i);
			final GroupItem groupItem = new GroupItem(this);
			groups[i] = groupItem;
			groupItem.items = new MenuItem[direction];
			for(int k = 0; k < groupItem.items.length; k++) {
				final MenuItem menuItem = new MenuItem(this);
				groupItem.items[k] = menuItem;
				final Control control = adapter.getControl(i, k);
				// Group 2, item 5 becomes 205; draw decodes this correctly only while each group
				// has fewer than 100 items.
				control.setTimestamp(i * 100 + k);
				control.setOnFocusListener(this);
				control.setOnClickListener(this);
				menuItem.control = control;
				control.setSize(itemWidth, itemHeight);
				adapter.addControl(control);
			}
		}

        rightFrame.setSize(frameWidth, itemHeight);
        rightFrame.setPivot(1f, 0f);
        
        leftFrame.setSize(frameWidth, itemHeight);

        // The frames are not registered with the adapter, so they get this control's parent and
        // init2 here, and update, markDirty and draw drive them directly.
        rightFrame.setParent(parent);
		leftFrame.setParent(parent);
		rightFrame.init2();
		leftFrame.init2();
		
		layoutDirty = true;
	}

	/**
	 * Starts at the top-left corner found from the pivot and gives each group a column; the x step
	 * is itemWidth plus itemGap plus two frame widths.
	 */
	private void layoutItems() {
		final int groupCount = adapter.getGroupCount();
		float nextItemOffsetX = positionX - width*pivotX;
        float nextItemOffsetY = positionY - height*pivotY;

		for(int i = 0; i < groupCount; i++) {
			final GroupItem groupItem = groups[i];
			final int length = groupItem.items.length;
			int itemIndex = 0;
			final int selected = selectedIndices[i]; // индекс выбранного элемента
			for(int k = 0; k < length; k++) {
                final MenuItem menuItem;
                // The selected item always goes first and the rest follow in order, skipping it:
                // for 4 items with 2 selected, the order is 2, 0, 1, 3.
                if (k == 0) {
                    menuItem = groupItem.items[selected];
                } else {
                    if (itemIndex == selected) {
                        itemIndex++;
                    }
                    menuItem = groupItem.items[itemIndex];
                    itemIndex++;
                }

				final Control control = menuItem.control;
				menuItem.x = nextItemOffsetX;
                menuItem.y = nextItemOffsetY;
				control.setPosition(nextItemOffsetX, nextItemOffsetY, positionZ);
				// Only the first slot of each group can be visible, and only while the menu is.
				control.setVisible(visible && k == 0);
                // When a group's direction is 1, each item sits itemHeight + groupGap below the
                // previous one; otherwise all items of the group share one spot.
                nextItemOffsetY = groupItem.direction == 1 ? itemHeight + groupGap + nextItemOffsetY : nextItemOffsetY;
			}

			nextItemOffsetX += itemWidth + (itemGap + frameWidth * 2);
		}
	}

	/**
	 * Lays out at once instead of waiting for update, so the items hide or show together with the
	 * menu.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		layoutItems();
	}
	
	/**
	 * Takes effect on the next update; index must be a valid item of that group, and setting the
	 * current value does nothing.
	 */
	public void selectItem(int groupIndex, int index) {
		if (selectedIndices[groupIndex] != index) {
			selectedIndices[groupIndex] = index;
			layoutDirty = true;
		}
	}

	@Override
	public void update(long elapsedTime) {
		super.update(elapsedTime);

		if (layoutDirty) {
			layoutDirty = false;
			layoutItems();
		}

		rightFrame.update(elapsedTime);
		leftFrame.update(elapsedTime);
	}
	
	@Override
	public void markDirty() {
		super.markDirty();

		rightFrame.markDirty();
		leftFrame.markDirty();
	}

	/**
	 * One pair of frame controls is reused for every visible item: moved to it 0.1 below its Z and
	 * drawn, with progress 1 only for the focused item. With selectedIndex -1, -1 / 100 is 0 and
	 * -1 % 100 is -1, so no item matches.
	 */
	@Override
	public void draw(float[] cameraMatrix, float[] viewMatrix, float[] perspectiveMatrix) {
		super.draw(cameraMatrix, viewMatrix, perspectiveMatrix);

		int groupCount = adapter.getGroupCount();
        int selectedGroup = selectedIndex / 100;
        int selectedItem = selectedIndex % 100;
        
		for(int i = 0; i < groupCount; i++) {
			GroupItem groupItem = groups[i];

			int length = groupItem.items.length;
			
			for(int k = 0; k < length; k++) {
				MenuItem menuItem = groupItem.items[k];
				
				Control control = menuItem.control;
				
				if (control.isVisible()) {
					boolean active = i == selectedGroup && k == selectedItem;
					rightFrame.setProgress(active ? 1.0f : 0.0f);
					leftFrame.setProgress(active ? 1.0f : 0.0f);
				
					rightFrame.setPosition(menuItem.x, menuItem.y, positionZ - 0.1f);
					leftFrame.setPosition(menuItem.x + itemWidth, menuItem.y, positionZ - 0.1f);
					
					rightFrame.draw(cameraMatrix, viewMatrix, perspectiveMatrix);
					leftFrame.draw(cameraMatrix, viewMatrix, perspectiveMatrix);
				}
			}
		}
	}
	
	public void setAdapter(GroupMenuAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onControlFocused(Control control) {
		selectedIndex = (int) control.getTimestamp();
	}

	/**
	 * Clears only if the control losing focus is the recorded one, so focus that already moved is
	 * kept.
	 */
	@Override
	public void onControlUnfocused(Control control) {
		long timestamp = control.getTimestamp();
        if (selectedIndex == timestamp) {
        	selectedIndex = -1;
        }
	}

	@Override
	public void onClick(Control control) {
		if (selectListener != null) {
			selectListener.onControlSelected(control);
		}
	}

	void setFrames(DoubleImageControl right, DoubleImageControl left) {
		this.rightFrame = right;
		this.leftFrame = left;
	}

	public void setOnSelectListener(OnControlSelect selectListener) {
		this.selectListener = selectListener;
	}

	public static class Builder {
		final ResourcesManager resourcesManager;

		public Builder(ResourcesManager resourcesManager) {
			this.resourcesManager = resourcesManager;
		}

		/**
		 * Loads the inactive and active images for both frames; each bitmap is recycled once
		 * setBitmaps has taken it.
		 */
		public GroupMenu build() {
			final GroupMenu groupMenu = new GroupMenu();
			final Resources resources = resourcesManager.getResources();

			final DoubleImageControl leftFrame = new DoubleImageControl();
			final Bitmap leftFrameInactive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_left_inactive);
			final Bitmap leftFrameActive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_left_active);
			leftFrame.setBitmaps(leftFrameInactive, leftFrameActive);
			leftFrameInactive.recycle();
			leftFrameActive.recycle();

			final DoubleImageControl rightFrame = new DoubleImageControl();
			final Bitmap rightFrameInactive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_right_inactive);
			final Bitmap rightFrameActive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_right_active);

			rightFrame.setBitmaps(rightFrameInactive, rightFrameActive);
			rightFrameInactive.recycle();
			rightFrameActive.recycle();

			groupMenu.setFrames(leftFrame, rightFrame);

			return groupMenu;
		}
	}

	/**
	 * Layout record for one group: its items in adapter order and the direction that layoutItems
	 * reads.
	 */
	static class GroupItem {
		final GroupMenu owner;
		public int direction;
		public MenuItem[] items;

		GroupItem(GroupMenu owner) {
			this.owner = owner;
			direction = 0;
			items = null;
		}
	}

	/**
	 * x and y hold the item's laid-out corner, which draw uses to place the frames.
	 */
	static class MenuItem {
		final GroupMenu owner;
		public float x;
		public float y;
		public Control control;

		MenuItem(GroupMenu owner) {
			this.owner = owner;
		}
	}
}
