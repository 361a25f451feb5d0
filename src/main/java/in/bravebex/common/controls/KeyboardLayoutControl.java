/*
 * Lays out a grid of key buttons on an arc and turns their clicks into key callbacks. setKeys
 * stores the items and grid shape, and init2 creates one ButtonControl per item, spreading each
 * row by yaw around a radius of keySize. onClick maps a pressed button back to its item through
 * the button's timestamp. setKeys must run before init2, and the items array must keep its length
 * afterwards, because buttons and items are indexed in parallel.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.framework.ParentProvider;

public class KeyboardLayoutControl extends Control implements OnControlClick {
    private KeyboardControl.KeyItem[] items = null;
    Resources resources = null;
    private int columns = 0;
    private int rows = 0;
    private float keyWidthFactor = 1.5f;
    private float keyHeightFactor = 1.5f;
    private float keyGapX = 0.5f;
    private float keyGapY = 0.5f;

    /**
     * Radius of the arc: each key sits at z = keySize and is turned by a yaw, while parentProvider
     * pulls the depth back by the same amount.
     */
    float keySize = 15.0f;

    private ButtonControl[] buttons = null;

    /**
     * Handed to every key as its parent, so a key's depth is the real parent's depth minus keySize
     * plus this layout's z.
     */
    private ParentProvider parentProvider = new ParentProvider() {
        @Override
        public float getDepth() {
            return super.getDepth() - keySize + KeyboardLayoutControl.this.getZ();
        }
    };
    private OnKeyboardKeyClickListener keyClickListener = null;

    public KeyboardLayoutControl(Resources resources) {
        this.resources = resources;
    }

    /**
     * The real parent also goes to parentProvider, whose depth builds on it.
     */
    @Override
    public void setParent(ParentProvider parent) {
        super.setParent(parent);
        parentProvider.setParent(parent);
    }

    /**
     * Walks items and buttons in step and swaps the image of every key whose label matches,
     * recording the new id on the item too. Before init2, buttons is null and nothing changes.
     */
    public void setKeyResource(final String key, final int resId) {
        if (buttons != null) {
            int index = 0;
            for (KeyboardControl.KeyItem item : items) {
                ButtonControl button = buttons[index++];
                if (key.equals(item.label)) {
                    button.setImageProvider(new ImageProvider() {
                        @Override
                        public Bitmap getBitmap() {
                            return BitmapFactory.decodeResource(resources, resId);
                        }
                    });
                    item.resId = resId;
                }
            }
        }
    }

    public void setKeys(KeyboardControl.KeyItem[] items, int columns) {
        this.items = items;
        this.columns = columns;
        // Rounds up: 36 items in 9 columns give 4 rows, and 37 would give 5.
        this.rows = items.length / columns + (items.length % columns == 0 ? 0 : 1);
    }

    @Override
    public void init2() {
        super.init2();
        // This local shadows the field (29.999 for a keySize of 15) and only caps key and gap
        // sizes; angleForWidth still uses the field radius.
        float keySize = this.keySize * 2.0f - 0.001f;

        float keyWidth = Math.min(keySize, keyWidthFactor);
        float keyHeight = Math.min(keySize, keyHeightFactor);

        // The gap is key size plus spacing: 1.5 + 0.5 = 2.0 by default.
        float gapX = Math.min(keySize, keyWidthFactor + keyGapX);
        float gapY = Math.min(keySize, keyHeightFactor + keyGapY);

        // With a gap of 2 on radius 15, the angle is about 0.133 rad, so 9 columns run from a yaw
        // near -0.534 to near +0.534, centred on zero.
        double angle = angleForWidth(gapX);
        double yaw = -1 * (columns - 1) * angle / 2.0;

        double newYaw = yaw;
        float newX = positionX;
        // X stays fixed; columns are spread only by yaw. For 4 rows and a gap of 2, the first row
        // is at y - 2 and each later row steps up by 2.
        float newY = positionY - (rows - 1) * gapY / 2.0f + gapY / 2.0f;

        buttons = new ButtonControl[items.length];
        int index = 0;
        int col = 0;

        for (final KeyboardControl.KeyItem item : items) {
            ButtonControl keyButton = new ButtonControl();
            keyButton.setAnimationSpeed(4.0f);
            keyButton.setHoverScale(1.6f);
            final int resId = item.resId;
            keyButton.setImageProvider(new ImageProvider() {
                @Override
                public Bitmap getBitmap() {
                    return BitmapFactory.decodeResource(resources, resId);
                }
            });
            // onClick uses the index stored as the timestamp to find this key's item.
            keyButton.setTimestamp(index);
            keyButton.setOnClickListener(this);
            keyButton.setPivot(0.5f, 0.5f);
            keyButton.setPosition(newX, newY, this.keySize);
            keyButton.setSize(keyWidth, keyHeight);
            keyButton.setOrientation(0.0, newYaw);
            keyButton.setVisible(visible);

            // After the last column, start a new row and reset yaw to the left edge.
            ++col;
            if (col >= columns) {
                col = 0;
                newY += gapY;
                newYaw = yaw;
            } else {
                newYaw += angle;
            }

            parent.onControl(keyButton);
            keyButton.setParent(parentProvider);
            buttons[index++] = keyButton;
        }
    }

    // Angle subtended by a chord of the given length on a circle of radius keySize
    private double angleForWidth(float gapX) {
        return Math.acos(1.0 - Math.pow(gapX, 2.0) / (2.0 * Math.pow(keySize, 2.0)));
    }

    /**
     * Casts the pressed button's timestamp back to an index into items.
     */
    @Override
    public void onClick(Control control) {
        if (keyClickListener != null) {
            keyClickListener.onKeyClicked(items[(int) control.getTimestamp()]);
        }
    }

    public interface OnKeyboardKeyClickListener {
        void onKeyClicked(KeyboardControl.KeyItem item);
    }

    public void setOnKeyClickListener(OnKeyboardKeyClickListener listener) {
        clickable = true;
        keyClickListener = listener;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (buttons != null) {
            for (ButtonControl keyButton : buttons) {
                keyButton.setVisible(visible);
            }
        }
    }
}
