/*
 * Lays out an adapter's controls along a circular arc around this control's position and lets the
 * parent's Y value, read as a tilt angle, scroll through them. update drives everything. After
 * init2 or requestLayout it rebuilds the items. On each active frame it then turns tilt into a
 * scroll target, steps selectedIndex when that target passes half a spacing, eases offset toward
 * it and repositions the items. A cursor control follows the selected item and forwards clicks
 * through performClick, and a textbox is shown instead of items when the adapter is empty.
 * setAdapter must come before setTextbox and init2, which call into the adapter.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import in.bravebex.common.framework.ResourcesManager;

import java.util.Arrays;

public class SpiralMenuControl extends Control implements OnControlFocus {
  private TextboxControl textbox = null;
  private Control cursor = null;
  private Control selected = null;
  private Control[] items = null;

  private float radius = 15f;
  private float angleStep = 0.20943952f; // dead zone for the parent's tilt
  private float speed = 60.0f;
  /**
   * Visual lag of the layout in arc units. It is bumped by one spacing whenever selectedIndex
   * changes, so positions stay put, and then animated toward scroll.
   */
  private float offset = 0f;
  /**
   * Target position accumulated from tilt, kept within about half a spacing of zero by stepping
   * selectedIndex.
   */
  private float scroll = 0f;

  private float padding = 2f;

  /**
   * Items whose arc position falls outside visibleMin..visibleMax are hidden rather than created
   * or placed.
   */
  private float visibleMin = -10f;
  private float visibleMax = 60f;
  private float minScale = 0.5f;
  private float itemSpacing = 10f;

  private float startAngle = (float)(Math.PI/2f); // starting angle
  private float angleRange = (float)(2f * Math.PI); // angles to span
  private int selectedIndex = 0;
  private float itemX = 10f;
  private float itemY = 10f;
  private float animSpeed = 100f;

  private boolean active = false;
  private MenuAdapter adapter = null;
  private boolean layoutPending = false;

  public void setTextbox(TextboxControl textbox) {
    // Replacing an existing textbox unregisters the old one from the adapter. The new one starts
    // hidden, and layoutItems shows it only when the adapter has no items.
    if (this.textbox != textbox && this.textbox != null) {
      adapter.removeControl(this.textbox);
    }
    this.textbox = textbox;
    this.textbox.setVisible(false);
    adapter.addControl(textbox);
  }

  public void setCursor(Control cursor) {
    this.cursor = cursor;
    if (this.cursor != null) {
      this.cursor.setOnClickListener(cursorClickListener);
      this.cursor.setHovered(true);
    }
  }

  public void setAdapter(MenuAdapter adapter) {
    this.adapter = adapter;

    // The array is sized to the adapter's current count; a forced layout discards it and
    // reallocates it.
    items = new Control[adapter.getCount()];
    Arrays.fill(items, null);
  }

  @Override
  public void update(long delta) {
    super.update(delta);
    // Pending layout: clamp the selection to the adapter's current count (a shrunken list moves it
    // to the last item and clears the animation), rebuild every item, then select and notify.
    if (layoutPending) {
      if (items != null && items.length > 0) {
        int count = adapter.getCount();
        if (selectedIndex >= count) {
          selectedIndex = count - 1;
          offset = 0;
          scroll = 0;
        }
      } else {
        selectedIndex = 0;
        offset = 0;
        scroll = 0;
      }
      layoutItems(true);
      if (items != null && items.length > 0) {
        selected = items[selectedIndex];
        updateSelection();
      }
      layoutPending = false;
    }
    if (active) {
      // Only the part of the tilt beyond the dead zone moves the scroll, scaled by speed and by
      // the frame time capped at 500 ms. For example, 0.1 past the dead zone over a 16 ms frame
      // adds 0.1 × 60 × 0.016 = 0.096.
      float angle = parent.getY();
      if (Math.abs(angle) > angleStep) {
        float interval = itemSpacing / 2f;
        float s = scroll;
        angle += angle >= 0f ? -angleStep : angleStep;
        s += angle * speed * (Math.min(500f, delta) / 1000f);
        int count = adapter.getCount();
        // Negative scroll moves forward. Each time s drops below minus half a spacing (−5 with
        // spacing 10) it gains a spacing and selectedIndex advances. offset grows by the same
        // spacing, so -selectedIndex*itemSpacing + offset, and thus every item's position, is
        // unchanged. At the last item the scroll is pinned to 0.
        if (s < 0f) {
          if (selectedIndex + 1  >= count) {
            s = 0;
          } else {
            while (s < -interval) {
              s += itemSpacing;
              if (selectedIndex < count - 1) {
                offset += itemSpacing;
                selectedIndex++;
              }
            }
          }
        }
        // Mirror case for positive scroll, moving back toward index 0 and pinned at the first
        // item.
        if (s > 0f) {
          if (selectedIndex - 1 < 0) {
            s = 0;
          } else {
            while (s > interval) {
              s -= itemSpacing;
              if (selectedIndex > 0) {
                offset -= itemSpacing;
                selectedIndex--;
              }
            }
          }
        }
        scroll = s;
        if (items != null && selected != items[selectedIndex]) {
          selected = items[selectedIndex];
          updateSelection();
        }
      }

      // Offset eases toward scroll at animSpeed units per second. With a 16 ms frame it moves at
      // most 1.6 units, and it never overshoots the target.
      if (scroll != offset) {
        float diff = Math.abs(offset - scroll);
        float maxspeed = animSpeed * Math.min(500f, delta) / 1000f;
        float delta2 = Math.min(maxspeed, diff);
        delta2 = offset < scroll ? delta2 : - delta2;
        offset += delta2;
        layoutItems(false);
      }

      if (cursor != null) {
        if (selected != null) {
          // The cursor is placed on the selected item, half a unit lower in z.
          cursor.setPosition(selected.getX(), selected.getY(), selected.getZ() - 0.5f);
          cursor.setVisible(true);
        } else {
          cursor.setVisible(false);
        }
      }
    }
  }

  @Override
  public void init2() {
    super.init2();
    if (cursor != null) {
      cursor.setPosition(0, 0, 0);
      cursor.setPivot(0.5f, 0.5f);
      cursor.setZOrder(10);
      cursor.setVisible(false);
      adapter.addControl(cursor);
      cursor.setOnClickListener(cursorClickListener);
    }
    layoutPending = true;
  }

  private OnControlClick cursorClickListener = new CursorClickListener(this);


  /**
   * Unregisters every created item from the adapter and drops the array, so the next forced layout
   * recreates the items through adapter.getControl.
   */
  public void clearItems() {
    if (adapter == null || items == null) {
      return;
    }
    for (Control item : items) {
      if (item != null) {
        adapter.removeControl(item);
      }
    }
    items = null;
  }

  /**
   * force=true rebuilds from scratch, while force=false only repositions existing items and does
   * nothing if none exist. With zero adapter items only the textbox is shown, and while this
   * control is invisible no items are placed.
   */
  private void layoutItems(boolean force) {
    if (force) {
      clearItems();
    } else {
      if (items == null) return;
    }
    if (adapter.getCount() == 0) {
      if (textbox != null) {
        textbox.setVisible(true);
      }
      return;
    }
    if (textbox != null) {
      textbox.setVisible(false);
    }
    if (!visible) {
      return;
    }
    int count = adapter.getCount();
    if (items == null) {
      items = new Control[count];
    }
    int itemsCount = adapter.getCount();
    // i is item 0's position along the arc, and each following item sits itemSpacing further on,
    // so the selected item is at offset.
    float i = -(float) selectedIndex * itemSpacing + offset;
    for (int idx = 0; idx < itemsCount; idx++) {
      Control item = items[idx];
      if (i < visibleMin || i > visibleMax) {
        if (item != null) {
          item.setVisible(false);
        }
      } else {
        if (item != null) {
          item.setVisible(true);
        } else {
          // Items are created lazily the first time they enter the visible range, then parented to
          // this control and registered with the adapter.
          item = adapter.getControl();
          adapter.insertControl(item, idx);
          item.setVisible(true);
          item.setSize(itemX, itemY);
          item.setPivot(0.5f, 0.5f);
          item.setParent(this);
          items[idx] = item;
          adapter.addControl(item);
        }
        // a is the fraction of visibleMax covered. With the defaults, an item at i = 30 has a =
        // 0.5: it sits half a turn from startAngle, is scaled to 0.75 and has alpha 0.5. Items at
        // negative i keep full scale and alpha, and depth grows with i.
        float a = i / visibleMax;
        float angle = startAngle - angleRange * a;
        float scale2 = minScale + (1f - minScale) * Math.max(0f, Math.min(1f, 1f - a));
        float x = positionX + (float) Math.cos(angle) * radius;
        float y = positionY + (float) Math.sin(angle) * radius;

        item.setPosition(x, y, positionZ + i);
        item.setAlpha(1f - Math.max(0f, Math.min(1f, a)));
        item.setScale(scale2);
      }
      i += itemSpacing;
    }
  }

  public void requestLayout() {
    layoutPending = true;
  }

  @Override
  public void onControlFocused(Control control) {
  }

  @Override
  public void onControlUnfocused(Control control) {
  }

  public boolean isActive() {
    return active;
  }

  @Override
  public void performClick() {
    Log.d("fftf", "spiralmenuclick");
    // Clicks are forwarded only while active and with a selection, and the listener receives the
    // selected item rather than this control.
    if (active && clickListener != null && selected != null) {
      clickListener.onClick(selected);
    }
  }

  private void updateSelection() {
    if (selected != null) {
      // The cursor is matched to the selected item's size plus padding and to its scale, its
      // geometry is rebuilt, and then the listener is notified.
      cursor.setSize(selected.width + padding, selected.height + padding);
      cursor.setScale(selected.scale);

      cursor.buildGeometry();

      if (selectListener != null) {
        selectListener.onControlSelected(selected);
      }
    }
  }

  private OnControlSelect selectListener = null;

  public void setSelectListener(OnControlSelect selectListener) {
    this.selectListener = selectListener;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Routes clicks on the cursor to the owning menu's performClick.
   */
  static class CursorClickListener implements OnControlClick {
    CursorClickListener(SpiralMenuControl spiral) {
      this.spiral = spiral;
    }

    final SpiralMenuControl spiral;
    @Override
    public void onClick(Control control) {
      spiral.performClick();
    }
  }

  public static class Builder {
    public Builder(ResourcesManager resources) {
      this.resources = resources;
    }

    final ResourcesManager resources;
    /**
     * Creates a menu whose cursor is an image control showing the drawable resource with this id.
     */
    public SpiralMenuControl build(int id) {
      SpiralMenuControl spiral = new SpiralMenuControl();
      Resources res = resources.getResources();
      ImageControl imageControl = new ImageControl();
      Bitmap icon = BitmapFactory.decodeResource(res, id);
      imageControl.setBitmap(icon);
      icon.recycle();
      spiral.setCursor(imageControl);
      return spiral;
    }
  }
}
