/*
 * Lays keyboard keys out on a horizontal arc of a set radius, one sprite per key, with rows
 * stacked vertically, and routes sprite clicks back to their KeyItem. Callers set the items, sizes
 * and radius first; init then builds the controls by iterating the keys, so setItems must come
 * before it. Each sprite's uid is its index into keys, and click uses that uid to map a control
 * back to its item. The keysEnabled flag gates both the click callback and the focus enlargement.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.framework.BravebexContext;

public class KeyboardCurvedLayoutFragment extends FrameLayout implements OnControlClick {
	private KeyItem[] keys = null;
	private int columns = 0;
	private int rows = 0;
	private float itemWidth = 1.5f;
	private float itemHeight = 1.5f;
	private float spaceHorizontal = 0.5f;
	private float spaceVertical = 0.5f;
	private float radius = 15f;
	private boolean keysEnabled = true;

	private SpriteControl[] keyControls = null;
	private OnKeyboardKeyClickListener keyClickListener = null;

	public KeyboardCurvedLayoutFragment(@NonNull BravebexContext bravebexContext) {
		super(bravebexContext);
	}

	@Override
	public void click(final Control control) {
		if (keyClickListener != null && keysEnabled) {
			keyClickListener.onKeyClicked(getKey((int) control.getUid()));
		}
	}

	/**
	 * Width and height report the flat grid size, columns × (width + gap) and rows × (height +
	 * gap), not the span of the arc.
	 */
	@Override
	public float getHeight() {
		return rows * (itemHeight + spaceVertical);
	}

	public KeyItem getKey(int index) {
		return index < 0 || index >= keys.length ? null : keys[index];
	}

	@Override
	public float getWidth() {
		return columns * (itemWidth + spaceHorizontal);
	}

	@Override
	public void init() {
		super.init();
		// Each step is capped just under the diameter, so the chord passed to calculateAngleStep
		// never reaches 2·radius and the acos argument stays in range.
		float difBefore = 0.001f;
		float itemw = Math.min(radius * 2f - difBefore, itemWidth);
		float itemh = Math.min(radius * 2f - difBefore, itemHeight);
		float oneItemWidth = Math.min(radius * 2f - difBefore, itemWidth + spaceHorizontal);
		float oneItemHeight = Math.min(radius * 2f - difBefore, itemHeight + spaceVertical);
		// With radius 15 and step 2, keys are about 0.133 rad apart. Starting at
		// -step·(columns-1)/2 centres each row on angle 0.
		double angleWidth = calculateAngleStep(oneItemWidth);
		double angle = -angleWidth * (columns - 1) / 2d;
		float x;

		// With 3 rows and a step of 2: y = -2 + 1 = -1 for the first row, then 1 and 3.
		float y = -(oneItemHeight * (rows - 1)) / 2f + oneItemHeight / 2f;
		keyControls = new SpriteControl[keys.length];
		int keyNumber = 0;
		int column = 0;
		OnControlFocus focusListener = new OnControlFocus() {
			@Override
			public void onControlFocused(final Control control) {
				control.setTargetScale(keysEnabled ? 1.6f : 1f);
			}

			@Override
			public void onControlUnfocused(final Control control) {
				control.setTargetScale(1f);
			}
		};

		for (KeyItem key : keys) {
			// A point on the circle; subtracting radius from z puts angle 0 at z 0, and every
			// other key moves off along z. Each sprite is also rotated about Y by its own angle.
			x = (float) (radius * Math.sin(angle));
			double z = radius * Math.cos(angle);
			SpriteControl spriteControl = new SpriteControl();
			spriteControl.setOnFocusListener(focusListener);
			spriteControl.setSprite(key.sprite);

			// The key's index, read back in click through getKey.
			spriteControl.setUid(keyNumber);
			spriteControl.setOnClickListener(this);
			spriteControl.setPivot(0.5f, 0.5f);
			spriteControl.setPosition(x, y, (float) z - radius);
			spriteControl.setSize(itemw, itemh);
			spriteControl.setPostRotateY(angle);
			// After the last column, the angle resets to the row start and y moves one row step.
			column++;
			if (column >= columns) {
				column = 0;
				angle = -angleWidth * (columns - 1) / 2d;
				y += oneItemHeight;
			} else {
				angle += angleWidth;
			}
			addControl(spriteControl);
			keyControls[keyNumber] = spriteControl;
			keyNumber++;
		}
	}

	/**
	 * Before init only the flag is stored; click and the focus listener still read it. After init
	 * it also sets each sprite's clickable and focusable.
	 */
	public void setEnabled(final boolean enabled) {
		if (keysEnabled != enabled) {
			keysEnabled = enabled;
			if (keyControls != null) {
				for (Control keyControl : keyControls) {
					keyControl.setClickable(enabled);
					keyControl.setFocusable(enabled);
				}
			}
		}
	}

	public void setItemHeight(float itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setItemWidth(float itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItems(KeyItem[] items, int columns) {
		this.keys = items;
		this.columns = columns;
		// Ceiling division: 26 items in 10 columns give 2 + 1 = 3 rows. columns must be positive,
		// since zero makes the division throw.
		this.rows = items.length / columns + (items.length % columns == 0 ? 0 : 1);
	}

	public void setOnKeyClickListener(OnKeyboardKeyClickListener onKeyClickListener) {
		this.clickable = true;
		this.keyClickListener = onKeyClickListener;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setSpaceHorizontal(float spaceHorizontal) {
		this.spaceHorizontal = spaceHorizontal;
	}

	public void setSpaceVertical(float spaceVertical) {
		this.spaceVertical = spaceVertical;
	}

	/**
	 * Takes effect only after init. Every key whose string equals key gets the new sprite in both
	 * its KeyItem and its control, so all duplicates change.
	 */
	public void updateKey(final String key,
						  final Sprite sprite) {
		if (keyControls != null) {
			int keyNumber = 0;

			for (KeyItem k: keys) {
				if (key.equals(k.key)) {
					SpriteControl c = keyControls[keyNumber];

					k.sprite = sprite;
					c.setSprite(sprite);
				}

				keyNumber++;
			}
		}
	}

	/**
	 * Law of cosines: a chord c on radius r spans acos(1 - c²/(2r²)); for c 2 and r 15 that is
	 * acos(0.99111) ≈ 0.133 rad.
	 */
	private double calculateAngleStep(final float tetivaSize) {
		return Math.acos(1 - Math.pow(tetivaSize, 2) / (Math.pow(radius, 2) * 2));
	}

	public interface OnKeyboardKeyClickListener {
		void onKeyClicked(final KeyItem keyItem);
	}
}
