/*
 * Lays out a variable number of adapter-supplied controls of differing widths left to right in
 * rows, wrapping when a row is full, starting at a scrolling item index. All work happens in
 * onUpdate. An invalidation (new adapter or notifyDataSetInvalidated) recreates a fixed pool of
 * controls and optional delimiters, sized as if every item had the minimum width. A data change
 * (notifyDataSetChanged, setIndex, nextRow, prevRow) hides and unbinds the pool, then binds and
 * positions items from index until the pool, the data or the row limit runs out. The layout pass
 * records the first row's length and the last finished row's length, which nextRow and prevRow use
 * to scroll.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.ArrayList;

public class AbstractFlowMenu<T extends Control> extends FrameLayout {
    private float cellPadding = 0.1f;
    private float cellHeight = 1f;
    private float minItemWidth = 1f;
    /**
     * Starts true so the first onUpdate with an adapter builds the control pool.
     */
    private boolean dataSetInvalidated = true;
    private boolean dataSetChanged = true;
    private boolean withDelimiters = false;
    private int index = 0;
    /**
     * Set only when the first row wraps during layout and 0 until then, so nextRow cannot move
     * before a row has wrapped.
     */
    private int itemsPerRow = 0;
    /**
     * Length of the last row completed during layout; prevRow steps index back by this.
     */
    private int previousRowSize = 0;
    private IMenuAdapterWithVariableLengthItems<T> adapter = null;
    private ArrayList<T> items = null;
    private ArrayList<Control> delimiters = null;

    /**
     * Each created control is reused for many indexes through bind and unbind. Layout reads the
     * control's width right after bindControl, so that width decides where it wraps, and getRows
     * caps how many rows are laid out.
     */
    public interface IMenuAdapterWithVariableLengthItems<T extends Control> {
        int getCount();
        int getRows();
        T createControl(float cellHeight);
        void removeControl(T item);
        void bindControl(T item, int index);
        void unbindControl(T item);
        Control createDelimiter();
    }

    public AbstractFlowMenu(@NonNull final BravebexContext context) {
        super(context);
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public int getIndex() {
        return index;
    }

    public float getMinItemWidth() {
        return minItemWidth;
    }

    /**
     * Advances index by one first-row length, only if an item exists at the new position; the move
     * shows on the next onUpdate.
     */
    public void nextRow() {
        if (index + itemsPerRow < adapter.getCount()) {
            index += itemsPerRow;
            dataSetChanged = true;
        }
    }

    public void notifyDataSetChanged() {
        dataSetChanged = true;
    }

    public void notifyDataSetInvalidated() {
        dataSetInvalidated = true;
    }

    @Override
    public void onUpdate(long updateTime) {
        super.onUpdate(updateTime);
        if (adapter == null) {
            return;
        }

        if (dataSetInvalidated) {
            dataSetInvalidated = false;

            if (items != null) {
                for (T item : items) {
                    adapter.unbindControl(item);
                    adapter.removeControl(item);
                    removeControl(item);
                }
            }

            items = new ArrayList<>();

            // Example: width 10, minItemWidth 1 and padding 0.1 give (int)(10 / 1.2) = 8 per row,
            // so 2 rows make a pool of 16 controls.
            int itemCount = adapter.getRows() * (int) (getWidth() / (minItemWidth + cellPadding * 2.0f));

            for (int n = 0; n < itemCount; ++n) {
                T item = adapter.createControl(cellHeight - cellPadding * 2.0f);
                item.setVisible(false);
                items.add(item);
                addControl(item);
            }

            // One delimiter per pooled control, paired by list position, so delimiter i sits after
            // item i.
            if (withDelimiters) {
                if (delimiters != null) {
                    for (Control item : delimiters) {
                        removeControl(item);
                    }
                }

                delimiters = new ArrayList<>();

                for (int n = 0; n < itemCount; ++n) {
                    Control controlItem = adapter.createDelimiter();
                    controlItem.setVisible(false);
                    delimiters.add(controlItem);
                    addControl(controlItem);
                }
            } else if (delimiters != null) {
                for (Control item : delimiters) {
                    removeControl(item);
                }
                delimiters = null;
            }
            // A rebuilt pool holds no bindings, so a full layout pass follows.
            dataSetChanged = true;
        }

        if (dataSetChanged) {
            dataSetChanged = false;
            // Every control starts hidden and unbound; only those placed below are shown again, so
            // pool entries past the data or the row limit stay hidden.
            for (T item : items) {
                item.setVisible(false);
                adapter.unbindControl(item);
            }
            if (delimiters != null) {
                for (Control delimiter : delimiters) {
                    delimiter.setVisible(false);
                }
            }
            int rows = adapter.getRows();
            int itemIndex = index;
            int rowIndex = 0;
            int itemsCount = adapter.getCount();
            int i = 0;
            float currentX = cellPadding;
            int currentRowSize = 0;
            for (; i < items.size() && itemIndex < itemsCount; ++i, ++itemIndex) {
                T item = items.get(i);
                adapter.bindControl(item, itemIndex);
                float itemWidth = item.getWidth();
                if (currentX + itemWidth + cellPadding > getWidth()) {

                    if (rowIndex == 0) {
                        itemsPerRow = i;
                    }

                    // currentRowSize holds the pool position where the current row began, so i
                    // minus it is the length of the row just finished.
                    previousRowSize = i - currentRowSize;
                    currentRowSize = i;
                    currentX = cellPadding;

                    // At the row limit the loop stops; the item at i has been bound but is never
                    // shown.
                    if (++rowIndex >= rows) {
                        break;
                    }

                    // Hides the delimiter after the last item of the finished row so a row does
                    // not end with a separator.
                    if (withDelimiters && delimiters != null && i > 0) {
                        Control delimiter = delimiters.get(i - 1);
                        if (delimiter != null) {
                            delimiter.setVisible(false);
                        }
                    }
                }
                float currentY = rowIndex * (cellHeight + cellPadding * 2.0f);

                item.setX(currentX);
                item.setY(currentY);
                item.setVisible(true);

                // round the item end up to a whole unit and center the item in the gained space
                float end = currentX + (itemWidth + cellPadding);
                // Example: currentX 0.1, width 1.5 and padding 0.1 give end 1.7 and offset 0.3;
                // the item moves right by 0.15 and end becomes 2.0.
                double offset = end;
                offset = Math.ceil(offset) - offset;
                item.setX(item.getX() + (float) offset / 2.0f);
                end += (float) offset;

                // The delimiter starts at the rounded end, takes the item's depth and pivot, and
                // its width pushes the next item further right.
                if (withDelimiters && delimiters != null) {
                    Control delimiter = delimiters.get(i);
                    if (delimiter != null) {
                        delimiter.setPosition(end, currentY, item.getZ());
                        delimiter.setPivot(item.getPivotX(), item.getPivotY());
                        delimiter.setVisible(true);
                        end += delimiter.getWidth();
                    }
                }

                currentX = end + cellPadding;
            }
            // The last placed item gets no trailing delimiter.
            if (i > 0 && withDelimiters && delimiters != null) {
                Control delimiter = delimiters.get(i - 1);
                delimiter.setVisible(false);
            }
        }
    }

    /**
     * Steps back by the last finished row's length from the most recent layout; does nothing if
     * that would go below 0.
     */
    public void prevRow() {
        if (index - previousRowSize >= 0) {
            index -= previousRowSize;
            dataSetChanged = true;
        }
    }

    public void setAdapter(IMenuAdapterWithVariableLengthItems<T> adapter) {
        if (this.adapter != adapter) {
            dataSetInvalidated = true;
        }
        this.adapter = adapter;
    }

    /**
     * Control heights change only at the next invalidation, row positions at the next layout pass.
     */
    public void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setCellPadding(float cellPadding) {
        this.cellPadding = cellPadding;
    }

    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Delimiters are created or removed only at the next invalidation.
     */
    public void setWithDelimiters(boolean withDelimiters) {
        this.withDelimiters = withDelimiters;
    }
}
