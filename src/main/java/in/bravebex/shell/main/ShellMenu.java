/*
 * Lays out and animates a 3D menu of grouped items. Groups form side-by-side columns, each with a
 * title over a vertical stack of icons with labels. Callers add groups and items, then init2
 * creates the child controls on the parent and computes the layout. update slides each group's
 * items toward a target offset and moves the footer marker. hitTest maps the projected ray to a
 * focused group and item, which getSelectedItem reports. setX and scrollBy shift the whole layout,
 * and the Builder supplies the back, header and footer images.
 */
package in.bravebex.shell.main;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SoundManager;

import java.util.ArrayList;

public class ShellMenu extends Control {

    /**
     * These two values are used as title alpha, not as sizes.
     */
    private static float UNFOCUSED_SCALE = 0.3f;
    private static float FOCUSED_SCALE = 1.0f;

    private final SoundManager soundManager;
    private final ResourcesManager resourcesManager;

    //distance from each group front item
    private final float groupSpacing = 3;
    /**
     * The vertical step between items is itemSize plus this gap, 4 + 1 = 5, and icons are pushed
     * half of it in z.
     */
    private final float depthOffset = 1;

    private final float itemSize = 4;

    /**
     * Multiplied by the group's item count in update, so every group slides its full height of 5
     * per item in 5n / 40n = 0.125 seconds.
     */
    private final float groupScrollSpeed = 40;

    /**
     * This is a floor on the footer's per-second speed, and scrollSpeed below scales scrollBy
     * input.
     */
    private final float minScrollSpeed = 30;
    private final float scrollSpeed = 40;

    /**
     * Vertical distance between an icon and its label.
     */
    private final float labelOffset = 2;

    public ArrayList<GroupMenu> groups = new ArrayList<>();
    private float groupWidth = 0;
    /**
     * -1 means nothing is focused; hitTest sets both indexes.
     */
    private int focusedGroup = -1;
    private int focusedItem = -1;
    private int maxItemCount = 0;
    private ImageControl headerControl = null;
    private ImageControl footerControl = null;
    /**
     * The band of item positions over which icons fade in, set in init2.
     */
    private float scrollMin = 0;
    private float scrollMax = 0;
    /**
     * The footer's x relative to positionX, moved toward footerTarget in update.
     */
    private float footerOffset = 0;
    private float footerTarget = 0;

    public ShellMenu(SoundManager soundManager, ResourcesManager resourcesManager){
        this.soundManager = soundManager;
        this.resourcesManager = resourcesManager;
    }

    private ImageControl backButton = null;
    /**
     * Must be called before init2 for the button to be added to the parent, and must not be null.
     * A click on it is forwarded to this menu's performClick.
     */
    public void setBackButton(ImageControl backButton){
        this.backButton = backButton;
        this.backButton.setHovered(true);
        backButton.setOnClickListener(backClickListener);
    }
    /**
     * The icon of the last focused item; the back button follows it in update and setX.
     */
    private Control selectedControl = null;

    /**
     * No duplicate check is made; findGroup returns the first group with a given id.
     */
    public void addGroup(int groupId, String groupLabel){
        groups.add(new GroupMenu(groupId, groupLabel));
    }

    private GroupMenu findGroup(int groupId){
        for(GroupMenu group : groups){
            if(group.id == groupId){
                return group;
            }
        }
        return null;
    }

    /**
     * An unknown groupId is ignored. Items must be added before init2, which creates their
     * controls.
     */
    public void addItem(int groupId, int iconResId, int labelResId, int itemId){
        GroupMenu group = findGroup(groupId);
        if(group != null){
            group.items.add(new ItemMenu(iconResId, labelResId, itemId));
        }
    }

    @Override
    public void init2() {
        groupWidth = 0;
        maxItemCount = 0;
        //create title, icon and label controls
        int groupIndex = 0;
        for(GroupMenu group : groups) {
            try {
                TextboxControl groupTitle = new TextboxControl();
                groupTitle.setPaddingRatio(0.1f);
                groupTitle.setSize(0, 1);
                groupTitle.setPivot(0.5f, 0.5f);
                groupTitle.setPosition(positionX, positionY, positionZ);
                groupTitle.setText(group.title);
                groupTitle.setAutoWidth(true);
                // Titles start at 0.3 alpha unless their index equals focusedGroup.
                groupTitle.setAlpha(focusedGroup == groupIndex ? FOCUSED_SCALE : UNFOCUSED_SCALE);
                parent.addControl(groupTitle);
                float width = groupTitle.measureWidth();
                groupWidth = Math.max(groupWidth, width);
                group.titleControl = groupTitle;

                maxItemCount = Math.max(maxItemCount, group.items.size());
                for (ItemMenu item : group.items) {
                    ImageControl iconControl = new ImageControl();
                    iconControl.setSize(itemSize, itemSize);
                    iconControl.setPivot(0.5f, 0.5f);
                    iconControl.setPosition(positionX, positionY, positionZ + depthOffset / 2);
                    iconControl.setHovered(false);
                    Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), item.iconResId);
                    iconControl.setBitmap(bitmap);
                    bitmap.recycle();
                    parent.addControl(iconControl);
                    item.iconControl = iconControl;

                    TextboxControl labelControl = new TextboxControl();
                    labelControl.setPaddingRatio(0.0f);
                    labelControl.setSize(0, 1);
                    labelControl.setPivot(0.5f, 0.2f);
                    labelControl.setPosition(positionX, positionY + labelOffset, positionZ);
                    labelControl.setText(resourcesManager.getString(item.labelResId));
                    labelControl.setAutoWidth(true);
                    parent.addControl(labelControl);
                    item.labelControl = labelControl;
                }
                groupIndex++;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The top is centred on the tallest group, so 3 items gives positionY = -3 * 4 / 2 = -6.
        positionY = -maxItemCount*itemSize/2;
        groupWidth += groupSpacing;
        width = groupWidth*groups.size();
        // Columns are centred on the origin. Two groups with widest title 5 give groupWidth 8,
        // width 16, positionX -8, and column centres -4 and 4.
        positionX = - width/2;


        float groupX = positionX + groupWidth/2;
        for(GroupMenu group : groups) {
            group.titleControl.setY(positionY);
            group.titleControl.setX(groupX);
            group.width = (itemSize+depthOffset) * group.items.size();
            // Each group starts collapsed by its full height, 5 per item, so 3 items begin at
            // offset -15.
            group.currentOffset = group.targetOffset = -group.width;
            int itemIndex = 0;
            for(ItemMenu item: group.items){
                // The offsets for items 0, 1 and 2 are 4, 9 and 14; with offset -15 they sit at
                // -11, -6 and -1, below the fade band and invisible.
                item.offset = itemIndex * (itemSize+depthOffset) + itemSize;
                item.iconControl.setY(positionY + item.offset + group.currentOffset);
                item.iconControl.setX(groupX);
                // Items stay hidden until their group is focused and scrolls them into the band.
                item.iconControl.setAlpha(0);
                item.labelControl.setY(positionY + item.offset + group.currentOffset + labelOffset);
                item.labelControl.setX(groupX);
                item.labelControl.setAlpha(0);
                itemIndex++;
            }
            groupX += groupWidth;
        }

        if(backButton != null){
            backButton.setSize(itemSize, itemSize);
            backButton.setPivot(0.5f, 0.5f);
            // The back button starts at the menu origin; update later moves it onto the selected
            // icon.
            backButton.setPosition(positionX, positionY, positionZ);
            parent.addControl(backButton);
        }

        if(headerControl != null){
            headerControl.setPivot(0, 0.5f);
            // The header extends one column beyond each side: it starts at positionX - groupWidth
            // and is width + 2 * groupWidth wide.
            headerControl.setPosition(positionX - groupWidth, positionY + 0.8f, positionZ);
            headerControl.setSize(width + 2*groupWidth, 0.08f);
            parent.addControl(headerControl);
        }

        // Items below 1.5 are fully transparent, items above 3 are opaque, and the alpha is linear
        // in between.
        scrollMin = 1.5f;
        scrollMax = 3f;
        if(footerControl != null){
            footerControl.setPivot(0.5f, 0.5f);
            footerControl.setPosition(positionX + footerOffset, positionY + 0.8f, positionZ - 0.2f);
            footerControl.setSize(groupWidth, 1);
            parent.addControl(footerControl);
        }

        // Three items give height 5 * 3 + 2 = 17; hitTest uses this value for its top margin.
        height = (itemSize + depthOffset) * maxItemCount + 2;

    }

    public void setHeaderControl(ImageControl control){
        headerControl = control;
    }

    public void setFooterControl(ImageControl control){
        footerControl = control;
    }

    @Override
    public void update(long millis) {
        super.update(millis);

        float scrollLen = scrollMax - scrollMin;

        for(GroupMenu group : groups) {
            //смотрим пора ли все двигать
            if(group.targetOffset != group.currentOffset){
                float delta = Math.abs(group.currentOffset - group.targetOffset);
                // The step is clamped to the remaining distance so it never overshoots. Three
                // items at 16 ms give 40 * 16 * 3 / 1000 = 1.92 per frame.
                float currentSpeed = Math.min(groupScrollSpeed * millis * group.items.size() / 1000, delta);
                currentSpeed *= group.currentOffset < group.targetOffset ? 1 : -1;
                group.currentOffset += currentSpeed;
                for (ItemMenu item : group.items) {
                    float pos = item.offset + group.currentOffset;
                    item.iconControl.setY(positionY + pos);

                    // Pos is clamped to the fade band. With pos 2.25, the alpha is (2.25 - 1.5) /
                    // 1.5 = 0.5.
                    float alpha = (Math.max(scrollMin, Math.min(scrollMax, pos)) - scrollMin)/scrollLen;

                    item.iconControl.setAlpha(alpha);
                    item.labelControl.setAlpha(alpha);
                    item.labelControl.setY(pos + positionY + labelOffset);

                }
            }
        }
        if(footerOffset != footerTarget){
            float delta = Math.abs(footerOffset - footerTarget);
            // Fast while far from the target and no slower than 30 per second. A distance of 7
            // over 20 ms gives max(30, 70) * 0.02 = 1.4.
            float currentSpeed = Math.min(Math.max(minScrollSpeed, 10 * delta) * millis / 1000, delta);
            currentSpeed *= footerOffset < footerTarget ? 1 : -1;
            footerOffset += currentSpeed;

            if(footerControl != null){
                // Shifted by the same step, keeping the footer's x equal to positionX +
                // footerOffset.
                footerControl.setX(footerControl.getX() + currentSpeed);
            }
        }
        if(selectedControl != null && backButton != null){
            // The back button sits just in z from the selected icon and takes its alpha.
            backButton.setPosition(selectedControl.getX(), selectedControl.getY(), selectedControl.getZ() - 0.2f);
            backButton.setAlpha(selectedControl.getAlpha());
        }

    }

    @Override
    public void setX(float positionX) {
        super.setX(positionX);

        float groupX = this.positionX + groupWidth/2;
        for(GroupMenu group : groups) {
            group.titleControl.setX(groupX);
            for(ItemMenu items : group.items){
                items.iconControl.setX(groupX);
                items.labelControl.setX(groupX);
            }
            groupX += groupWidth;
        }

        if(headerControl != null){
            headerControl.setX(this.positionX - groupWidth);
        }

        if(footerControl != null){
            footerControl.setX(this.positionX + footerOffset);
        }

        if(selectedControl != null && backButton != null){
            backButton.setPosition(selectedControl.getX(), selectedControl.getY(), selectedControl.getZ() - 0.2f);
        }
    }
    
    /**
     * Keeps positionX within [-width, 0]. An input of 0.1 moves the menu by 4 to the left.
     */
    public void scrollBy(float x){
        setX(Math.min(0, Math.max(-width, this.positionX - scrollSpeed * x)));
    }

    @Override
    public boolean hitTest(float[] mvMatrix) {
        if(mvMatrix != null) {
            if(dirty){
                updateMatrix();
            }
            final Vector3d ray = projectToScreen(mvMatrix);
            if(ray.z >= 0 && groupWidth > 0) {
                int groupCount = groups.size();
                // ray.x is scaled by the group count and clamped. With 4 groups, 0.6 gives (int)
                // 2.4 = 2, and 1.2 clamps to 3.
                int groupId = Math.max(0, Math.min(groupCount - 1, (int)( groupCount * (float) ray.x)));
                if(groupId != focusedGroup){
                    if(focusedGroup >= 0) {
                        //old group become unfocused
                        GroupMenu oldGroup = groups.get(focusedGroup);
                        oldGroup.titleControl.animateAlpha(UNFOCUSED_SCALE);
                        // The previously focused group slides back to its collapsed offset.
                        oldGroup.targetOffset = -oldGroup.width;
                    }
                    // Item focus is reset so the new group's item is always reselected and plays
                    // the sound.
                    focusedItem = -1;

                    //new group become focused
                    focusedGroup = groupId;
                    GroupMenu newGroup = groups.get(focusedGroup);
                    newGroup.titleControl.animateAlpha(FOCUSED_SCALE);
                    newGroup.targetOffset = 0;

                    // The footer target is the centre of the focused column relative to positionX:
                    // group 1 of width 8 gives 12.
                    footerTarget = focusedGroup * groupWidth + groupWidth/2;
                }
                if(focusedGroup >= 0) {
                    GroupMenu focused = groups.get(focusedGroup);
                    int count = focused.items.size();

                    float offset = Math.max(0.0001f, (float) (1f/height));
                    // The top 1/height of the range is skipped. With height 17 the offset is about
                    // 0.059, and a ray.y of 0.5 gives (int) (3 * 0.441 / 0.941) = 1.
                    int id = Math.max(0, Math.min(count - 1, (int) (maxItemCount * (float) ((ray.y - offset)/(1f - offset)))));

                    // Sound 0 plays each time a different item becomes focused.
                    if (count > 0 && id != focusedItem) {
                        focusedItem = id;
                        ItemMenu item = focused.items.get(focusedItem);
                        selectedControl = item.iconControl;
                        soundManager.play(0);
                    }
                }
            }
            return ray.z >= 0;
        }
        return false;
    }

    private final OnControlClick backClickListener = new OnControlClick() {
        @Override
        public void onClick(Control control) {
            performClick();
        }
    };

    /**
     * Returns null until hitTest has focused both a group and an item.
     */
    public ItemMenu getSelectedItem(){
        if(focusedGroup >= 0 && focusedItem >= 0){
            return groups.get(focusedGroup).items.get(focusedItem);
        }
        return null;
    }

    /**
     * Builds a menu with its back, header and footer controls each decoded from a drawable
     * resource.
     */
    public static class Builder {
        final ResourcesManager resourcesManager;
        final SoundManager soundManager;

        public Builder(ResourcesManager resourcesManager, SoundManager soundManager) {
            this.resourcesManager = resourcesManager;
            this.soundManager = soundManager;
        }

        public ShellMenu build() {
            ShellMenu shellMenu = new ShellMenu(soundManager, resourcesManager);
            Resources res = resourcesManager.getResources();

            ImageControl backButton = new ImageControl();
            Bitmap bitmap = BitmapFactory.decodeResource(res, 2130837747);
            backButton.setBitmap(bitmap);
            bitmap.recycle();
            shellMenu.setBackButton(backButton);

            ImageControl headerControl = new ImageControl();
            bitmap = BitmapFactory.decodeResource(res, 2130837743);
            headerControl.setBitmap(bitmap);
            bitmap.recycle();
            shellMenu.setHeaderControl(headerControl);

            ImageControl footerControl = new ImageControl();
            bitmap = BitmapFactory.decodeResource(res, 2130837741);
            footerControl.setBitmap(bitmap);
            bitmap.recycle();
            shellMenu.setFooterControl(footerControl);

            return shellMenu;
        }
    }

    /**
     * Its width is the stacked height, 5 per item. currentOffset moves toward targetOffset: 0 when
     * focused, -width when not.
     */
    static class GroupMenu {
        public int id;
        public float width;
        public float currentOffset;
        public float targetOffset;
        public String title;
        public ArrayList<ItemMenu> items;
        public TextboxControl titleControl;

        public GroupMenu(int id, String title) {
            this.id = -1;
            this.width = 0;
            this.currentOffset = 0;
            this.targetOffset = 0;
            this.title = null;
            this.items = new ArrayList<>();
            this.titleControl = null;
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Its offset is the item's position inside its group before the group's currentOffset is
     * added.
     */
    public static class ItemMenu {
        public ImageControl iconControl;
        public TextboxControl labelControl;
        public int id;
        public int iconResId;
        public int labelResId;
        public float offset;

        public ItemMenu(int iconResId, int labelResId, int id) {
            this.iconControl = null;
            this.labelControl = null;
            this.id = -1;
            this.iconResId = -1;
            this.labelResId = -1;
            this.offset = 0;
            this.id = id;
            this.iconResId = iconResId;
            this.labelResId = labelResId;
        }
    }
}
