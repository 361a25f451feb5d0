/*
 * Shows adapter items in a horizontally scrolling grid whose columns hold rows items each, using a
 * pool of recycled controls bound only to columns near the current one. onUpdate applies pending
 * data changes each frame and steps index toward targetIndex one column at a time. It does this
 * through animateScroll, which runs scrollOffset down to zero and sets each control's position,
 * alpha, z and scale from its x. rebindControls keeps the pool mapped to the bound column range.
 * Touchpad swipes, scrollToLeft/Right and nextColumn/prevColumn only set a pending move that the
 * next update applies, and notifyInvalidate queues item refreshes under a lock for the update to
 * rebind.
 */
package com.bravebex.basevr.controls.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.OnControlTouch;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.gestures.TouchpadGestureDetector;
import com.bravebex.basevr.framework.gestures.TouchpadScrollDetector;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class AbstractColumnsMenuControl<T extends Control> extends FrameLayout implements OnControlTouch {
    protected static final String TAG = AbstractColumnsMenuControl.class.getSimpleName();

    private float cellWidth = 5;
    private float cellHeight = 6;
    private float cellPadding = 0.5f;
    /**
     * Five-point curves read at widePositions: a column is opaque with z 0 at the centre and
     * reaches alpha 0 and z 4 at either edge.
     */
    private float[] alphaValues = new float[]{0, 0.65f, 1.0f, 0.65f, 0};
    private float[] zValues = new float[]{4, 3, 0, 3, 4};
    private float[] widePositions = new float[]{0, 0, 0.5f, 1, 1};
    /**
     * Three-point scale curve read at positions: 1.0 at the centre, 0.8 at either edge.
     */
    private float[] scaleValues = new float[]{0.8f, 1.0f, 0.8f};
    private float[] positions = new float[]{0, 0.5f, 1};
    private AbstractMenuAdapter<T> adapter = null;
    private boolean dataInvalidated = false;
    private boolean layoutDirty = false;
    private int targetIndex = 0;
    /**
     * Column currently centred by the animation; -1 means nothing is laid out yet, which makes
     * animateScroll do the first layout.
     */
    protected int index = -1;
    /**
     * Half-open range of columns bound to controls, -1 when none; controls.get(k) shows item
     * firstBoundColumn * rows + k.
     */
    private int firstBoundColumn = -1;
    private int endBoundColumn = -1;

    private float focusScaleDelta = 0.05f;

    private float scrollOffset = 0;
    private float scrollSpeed = 13f;
    private int rows = 0;
    private int columns = 0;
    private int columnCount = 0;
    /**
     * Minimum pool size; the pool holds at least (columns + 2) * rows controls.
     */
    private int capacity = 0;
    private ArrayList<T> controls = null;
    /**
     * Item positions waiting to be rebound, filled by notifyInvalidate under lock and drained in
     * onUpdate.
     */
    private HashSet<Integer> pendingInvalidIndices = new HashSet<Integer>();
    private final Object lock = new Object();

    /**
     * +1 or -1 for a requested column step, 0 for none; several requests before one update
     * collapse into a single step.
     */
    private int pendingMove = 0;
    private Control focusedControl = null;

    /**
     * Enlarges only the first focused control by focusScaleDelta and shrinks it back on unfocus;
     * with a delta of 0 no control is tracked.
     */
    private OnControlFocus focusListener = new OnControlFocus() {
        @Override
        public void onControlFocused(Control control) {
            if (focusedControl == null && focusScaleDelta != 0) {
                focusedControl = control;
                control.setScale(control.getScale() + focusScaleDelta);
            }
        }

        @Override
        public void onControlUnfocused(Control control) {
            if (focusedControl == control) {
                focusedControl = null;
                control.setScale(control.getScale() - focusScaleDelta);
            }
        }
    };

    // detects horizontal swipes on the touchpad
    private TouchpadScrollDetector scrollDetector;
    // division coeffitient of touchpad. Control over touchpad swipe range
    private int touchpadDivisor = 4;

    public AbstractColumnsMenuControl(@NonNull BravebexContext context) {
        super(context);
    }


    public float[] getAlphaValues() {
        return alphaValues;
    }

    public int getCapacity() {
        return capacity;
    }

    public float getFocusedScale() {
        return 1 + this.focusScaleDelta;
    }

    public int getIndex() {
        return index;
    }

    public float[] getPositions() {
        return positions;
    }

    public float[] getScaleValues() {
        return scaleValues;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public float[] getWidePositions() {
        return widePositions;
    }

    public float[] getZValues() {
        return zValues;
    }


    @Override
    public void init() {
        super.init();

        scrollDetector = new TouchpadScrollDetector
                (TouchpadGestureDetector.TOUCHPAD_DIAMETER / touchpadDivisor);
        scrollDetector.setScrollDirection(2);
        scrollDetector.setScrollListener(
                new TouchpadScrollDetector.TouchpadScrollListener() {
                    @Override
                    public boolean onHorizontalScroll(float progress) {
                        // Acts only when the magnitude of progress is within EPS of 1: positive
                        // goes to the previous column, negative to the next, and horizontal
                        // scrolls are always reported as handled.
                        if (Math.abs(Math.abs(progress) - 1) < TouchpadGestureDetector.EPS) {
                            FdLog.d(TAG, "onHorizontalScroll: prrogress = " + progress);
                            if (progress > 0) {
                                prevColumn();
                            } else {
                                nextColumn();
                            }
                        }

                        return true;
                    }

                    @Override
                    public boolean onVerticalScroll(float progress) {
                        return false;
                    }

                    @Override
                    public boolean cancel(float x, float y) {
                        return false;
                    }

                });
    }


    public void nextColumn() {
        // Only records the step; onUpdate changes targetIndex, and a request at the last column is
        // ignored.
        if (targetIndex + 1 < columnCount) {
            pendingMove = 1;
            this.layoutDirty = true;
        }
    }

    public void notifyDataSetInvalidate() {
        this.dataInvalidated = true;
    }

    /**
     * The position is rebound on the next update only if it then lies in a bound column.
     */
    public void notifyInvalidate(int position) {
        synchronized (lock) {
            pendingInvalidIndices.add(position);
            layoutDirty = true;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control control) {
        FdLog.d(TAG, "onTouchEvent " + touchInfo);
        scrollDetector.onTouchEvent(touchInfo, control);

        return super.onTouchEvent(touchInfo, control);
    }

    @Override
    public void onUpdate(long delta) {
        super.onUpdate(delta);

        AbstractMenuAdapter<T> adapter = this.adapter;

        if (adapter == null) {
            return;
        }

        boolean invalidated = false;

        if (this.dataInvalidated) {
            this.dataInvalidated = false;
            invalidated = true;

            rows = adapter.getRows();
            columns = adapter.getColumns();
            alphaValues = new float[]{0, 0.65f, 1.0f, 0.65f, 0};
            float edge = 1f / (columns + 2);
            widePositions = new float[]{0, edge, 0.5f, 1 - edge, 1};
            // Column count rounds up: 10 items in 3 rows give (10 + 2) / 3 = 4 columns.
            columnCount = (adapter.getCount() + rows - 1) / rows;

            // With columns 3 and rows 2 the pool needs (3 + 2) * 2 = 10 controls, because
            // animateScroll places one column beyond the at most columns + 1 bound ones.
            int capacity = Math.max(this.capacity, (columns + 2) * rows);

            // A pool of the wrong size is discarded, each old control leaving both the adapter and
            // this layout, and a new invisible pool is built.
            if (controls == null || controls.size() != capacity) {
                if (controls != null) {
                    for (T control : controls) {
                        if (control == this.focusedControl) {
                            this.focusedControl = null;
                        }

                        adapter.removeControl(control);
                        removeControl(control);
                    }
                }

                controls = new ArrayList<T>();
                // The new controls are bound and given listeners by a fresh first layout.
                targetIndex = 0;
                index = -1;
                firstBoundColumn = -1;
                endBoundColumn = -1;

                for (int i = 0; i < capacity; i++) {
                    T newItem = adapter.createControl(cellWidth - cellPadding, cellHeight - cellPadding);

                    newItem.setAlpha(0);
                    addControl(newItem);
                    controls.add(newItem);
                }
            } else if (adapter.getCount() == 0 || endBoundColumn > columnCount || targetIndex >= columnCount) {
                // An emptied list, or one that shrank below the bound columns or the target, is
                // unbound and laid out again, scrolling up to its last column at most.
                for (T control : controls) {
                    control.setOnFocusListener(null);
                    control.setOnTouchListener(null);
                    this.focusedControl = null;
                    adapter.unbindControl(control);
                }

                // Queued refreshes are dropped because the reset below makes the next layout bind
                // the whole range again.
                pendingInvalidIndices.clear();
                // E.g. targetIndex 7 with 5 columns becomes 4; with no columns it becomes max(0,
                // -1) = 0.
                targetIndex = Math.max(0, Math.min(targetIndex, columnCount - 1));
                index = -1;
                firstBoundColumn = -1;
                endBoundColumn = -1;
                scrollOffset = 0;
            }

            // An empty list stays unlaid out: with nothing dirty and index -1 the check below
            // returns.
            layoutDirty = adapter.getCount() > 0;
        }

        // Nothing to do when no layout was asked for and the grid is either unlaid out or resting
        // on its target column.
        if (!layoutDirty && (index < 0 || (targetIndex == index && scrollOffset == 0))) {
            return;
        }

        // The pending step is applied once and checked again against the current column count,
        // which may have changed since the request.
        if (pendingMove == 1 && targetIndex + 1 < columnCount) {
            targetIndex++;
        } else if (pendingMove == -1 && targetIndex > 0) {
            targetIndex--;
        }

        pendingMove = 0;

        if (columnCount > 0) {
            // Long frame gaps are capped at one second of scrolling.
            long timeLeft = Math.min(1000, delta);

            // A zero-time step first performs any first layout or forced relayout. Each further
            // step then spends the time left from the previous one, so one frame can finish a
            // column and start the next.
            animateScroll(0, invalidated);

            do {
                timeLeft = animateScroll(timeLeft, false);
            } while (timeLeft > 0);
        }

        // After a data change every item in the bound columns is rebound to its slot, e.g. rows 2
        // and firstBoundColumn 3 put item 7 in control 1.
        if (invalidated && (firstBoundColumn < endBoundColumn)) {
            int count = adapter.getCount();
            int controlIndex;

            for (int index = 0; index < count; index++) {
                if (index / rows >= firstBoundColumn && index / rows < endBoundColumn) {
                    controlIndex = index - firstBoundColumn * rows;

                    if (controlIndex >= 0) {
                        if (controlIndex < controls.size()) {
                            adapter.bindControl(controls.get(controlIndex), index);
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Queued refreshes for items outside the bound columns are dropped; those items get bound
        // when scrolled into range.
        synchronized (lock) {
            if (!pendingInvalidIndices.isEmpty()) {
                Iterator<Integer> iterator = pendingInvalidIndices.iterator();

                while (iterator.hasNext()) {
                    int index = iterator.next();

                    if (index / rows >= firstBoundColumn && index / rows < endBoundColumn) {
                        int controlIndex = index - firstBoundColumn * rows;

                        if (controlIndex >= 0 && controlIndex < controls.size()) {
                            T control = controls.get(controlIndex);
                            adapter.bindControl(control, index);
                        }
                    }
                }

                pendingInvalidIndices.clear();
            }
        }

        layoutDirty = false;
    }

    /**
     * Mirrors nextColumn; a request at column 0 is ignored.
     */
    public void prevColumn() {
        if (targetIndex > 0) {
            pendingMove = -1;
            this.layoutDirty = true;
        }
    }

    public void scrollToLeft() {
        // Moves only when the grid rests on its target, so presses during an animation don't queue
        // further steps.
        if (getTargetIndex() == getIndex()) {
            prevColumn();
        }
    }

    public void scrollToRight() {
        if (getTargetIndex() == getIndex()) {
            nextColumn();
        }
    }

    public void setAdapter(AbstractMenuAdapter<T> adapter) {
        // Setting the same adapter again does not force a reload; notifyDataSetInvalidate does
        // that.
        if (this.adapter != adapter) {
            this.dataInvalidated = true;
        }

        this.adapter = adapter;
    }

    public void setAlphaValues(float[] alphaValues) {
        this.alphaValues = alphaValues;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setCellPadding(float cellPadding) {
        this.cellPadding = cellPadding;
        dataInvalidated = false;
    }

    public void setCellSize(float width, float height) {
        this.cellHeight = height;
        this.cellWidth = width;
        dataInvalidated = false;
    }

    /**
     * set division coeffitient of touchpad to scroll across columns
     *
     * @param divisor int coeffitient
     */
    public void setColumnsScrolledAcrossToucpad(int divisor) {
        touchpadDivisor = divisor;
    }

    public void setFocusedScale(float scale) {
        // Stores the difference from 1: a scale of 1.05 gives a delta of 0.05.
        this.focusScaleDelta = scale - 1;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setScaleValues(float[] scaleValues) {
        this.scaleValues = scaleValues;
    }

    public void setWidePositions(float[] wideCoeffitients) {
        this.widePositions = wideCoeffitients;
    }

    public void setZValues(float[] zValues) {
        this.zValues = zValues;
    }


    /**
     * Advances the scroll animation by one step and lays out the bound columns.
     *
     * @param delta          time in milliseconds to advance
     * @param columnsUpdated forces a relayout even when nothing scrolls
     * @return time which is left after the scrolling has stopped
     */
    private long animateScroll(long delta, boolean columnsUpdated) {
        long spare = 0;

        // First layout: column 0 is centred but starts offset by half the visible columns and
        // slides into place, e.g. columns 3 and cellWidth 5 give an offset of 5 * 2 = 10.
        if (index == -1) {
            index = 0;
            int halfColumnsCount = (columns + 1) / 2;
            scrollOffset = cellWidth * halfColumnsCount;
            rebindControls(0, halfColumnsCount);
        } else if (columnsUpdated || index != targetIndex || scrollOffset != 0) {
            // A new column step starts only once the previous one has finished, moving index by
            // one and setting the offset to a full cell so the content slides from the old
            // position.
            if (scrollOffset == 0) {
                if (targetIndex > index) {
                    index++;
                    scrollOffset = cellWidth;
                } else if (targetIndex < index) {
                    index--;
                    scrollOffset = -cellWidth;
                }

                int halfColumnsCount = (columns + 1) / 2;
                // Binds the columns around index, clamped to the list: columns 3, index 5 and 10
                // columns bind [3, 7).
                rebindControls(Math.max(0, index - halfColumnsCount), Math.min(columnCount, index + halfColumnsCount));
            }

            // At scrollSpeed 13 a 100 ms step covers 1.3 units; with 0.5 left the offset hits 0
            // and (1.3 - 0.5) * 1000 / 13, about 61 ms, is returned for the next step.
            float speed = delta / 1000f * scrollSpeed;
            float distance = Math.abs(scrollOffset);

            if (distance == speed) {
                scrollOffset = 0;
            } else if (distance < speed) {
                scrollOffset = 0;
                spare = (int) ((speed - distance) * 1000f / scrollSpeed);
            } else {
                scrollOffset += scrollOffset > 0 ? -speed : speed;
            }
        } else {
            return 0;
        }

        float halfHeight = getHeight() / 2f;
        float halfWidth = getWidth() / 2f;
        float minHidden = cellWidth / 2f;
        float maxHidden = getWidth() - cellWidth / 2f;

        // When the width is no larger than one cell the visible span is empty, so a fallback span
        // from the cell width and column count is used.
        if (minHidden >= maxHidden) {
            maxHidden = columns * (cellWidth - 0.5f);
        }

        int controlIndex = 0;
        float y;
        float x;
        float localX;
        float localScale2;
        float alphaCoeffitient;
        float zCoeffitient;
        float resizeCoeffitient;
        float columnHeight;
        int counter;
        Control control;

        // Lays out end - first + 1 columns, one past the bound range, taking rows controls each
        // from the pool in order.
        for (int col = 0, maxScroll = endBoundColumn - firstBoundColumn; col <= maxScroll; col++) {
            // Column index sits at halfWidth; each column away adds one cellWidth, plus the
            // remaining scroll offset.
            x = halfWidth + scrollOffset + (col + firstBoundColumn - index) * cellWidth;

            // localScale2 drives the scale curve from the visible span, while localX uses a span
            // widened by one cell on each side, clamped to [0, 1], for the alpha and z curves.
            localX = Math.max(0, Utilities.interpolate(x, minHidden, maxHidden, 0, 1f));
            localScale2 = Math.min(1f, localX);
            localX = Math.max(0, Utilities.interpolate(x, minHidden - cellWidth, maxHidden + cellWidth, 0, 1f));
            localX = Math.min(1f, localX);
            alphaCoeffitient = Utilities.interpolate(alphaValues, widePositions, localX);
            zCoeffitient = Utilities.interpolate(zValues, widePositions, localX);

            resizeCoeffitient = Utilities.interpolate(scaleValues, positions, localScale2);
            columnHeight = cellHeight * resizeCoeffitient;
            counter = 0;
            // Top of a column that is rows scaled cells tall, centred on halfHeight; each control
            // sits at the middle of its cell.
            y = halfHeight - rows * columnHeight / 2f;

            while (counter < rows) {
                control = controls.get(controlIndex);
                control.setPosition(x, y + (counter + 0.5f) * columnHeight, zCoeffitient);
                control.setAlpha(alphaCoeffitient);
                // The focus enlargement is re-added here because every layout resets the scale.
                control.setScale(resizeCoeffitient + ((control == focusedControl) ? focusScaleDelta : 0));
                controlIndex++;
                counter++;
            }
        }

        return spare;
    }

    /**
     * Bind or rebind views in range according. The views from previous set, that
     * hasen't incude in current, unbinds.<br/>
     *
     * @param from min column for bind
     * @param to   following after last column in range of bindings
     */
    private void rebindControls(int from, int to) {
        int counter = 0;
        int offset;
        int displacementLeft, displacementRight;
        int maxCount;
        T control;

        maxCount = adapter.getCount();

        // Incremental path: list order is kept so that controls.get(k) shows item firstBoundColumn
        // * rows + k, binding only columns that enter the range and unbinding those that leave.
        if (firstBoundColumn != -1 && endBoundColumn != -1) {
            displacementLeft = from - firstBoundColumn;
            displacementRight = to - endBoundColumn;

            if (displacementRight > 0) {
                // Controls right after the bound ones take the new right column: rows 2 and a
                // range going from [3, 6) to [3, 7) bind controls 6 and 7 to items 12 and 13.
                offset = (endBoundColumn - firstBoundColumn) * rows;
                counter = 0;

                for (int i = 0; i < displacementRight; i++) {
                    int start = (endBoundColumn + i) * rows;

                    for (int j = 0; j < rows; j++) {
                        control = controls.get(offset + counter);

                        final int index = start + counter;

                        // A partial last column stops binding at the list end.
                        if (index < maxCount) {
                            control.setOnFocusListener(this.focusListener);
                            control.setOnTouchListener(this);
                            adapter.bindControl(control, index);
                            pendingInvalidIndices.remove(index);
                        } else {
                            break;
                        }

                        counter++;
                    }
                }
            } else if (displacementRight < 0) {
                // Unbinds rows controls per dropped column, walking backwards from offset.
                offset = (endBoundColumn - firstBoundColumn + -displacementRight) * rows - 1;

                for (int i = 0; i < -displacementRight; i++) {
                    for (counter = 0; counter < rows; counter++) {
                        control = controls.get(offset);
                        control.setOnFocusListener(null);
                        control.setOnTouchListener(null);
                        adapter.unbindControl(control);
                        offset--;
                    }
                }
            }

            if (displacementLeft < 0) {
                offset = -displacementLeft * rows;
                // Rotating right by the added count moves the spare controls at the end of the
                // list to its front, where they take the new left columns.
                Collections.rotate(controls, offset);
                counter = 0;

                for (int i = 0; i < -displacementLeft; i++) {
                    int start = (from + i) * rows;

                    for (int j = 0; j < rows; j++) {
                        control = controls.get(counter);
                        final int index = start + counter;

                        if (index < maxCount) {
                            control.setOnFocusListener(this.focusListener);
                            control.setOnTouchListener(this);
                            adapter.bindControl(control, index);
                            pendingInvalidIndices.remove(index);
                        } else {
                            break;
                        }

                        counter++;
                    }
                }
            } else if (displacementLeft > 0) {
                // Unbinds the leading controls of each dropped left column, then rotates them to
                // the end of the list as spares: going from 3 to 4 with rows 2 frees controls 0
                // and 1.
                offset = displacementLeft * rows;
                counter = 0;
                for (int i = 0; i < displacementLeft; i++) {
                    for (int j = 0; j < rows; j++) {
                        control = controls.get(counter);
                        control.setOnFocusListener(null);
                        control.setOnTouchListener(null);

                        adapter.unbindControl(control);
                        counter++;
                    }
                }

                Collections.rotate(controls, -offset);
            }
        } else {
            // First binding after a reset, entered only with index 0 and from 0: the first to -
            // from columns are bound, and the rest of the columns + 2 columns are unbound and lose
            // focus.
            displacementRight = to - from;
            maxCount = adapter.getCount();
            offset = index * rows;
            for (int i = 0; i < columns + 2; i++) {

                for (int j = 0; j < rows; j++) {
                    control = controls.get(counter);

                    if (i < displacementRight) {
                        final int index = offset + counter;
                        if (index < maxCount) {
                            control.setOnFocusListener(this.focusListener);
                            control.setOnTouchListener(this);
                            adapter.bindControl(control, index);
                            pendingInvalidIndices.remove(index);
                        } else {
                            control.setOnFocusListener(null);
                            control.setOnTouchListener(null);

                            if (control == this.focusedControl) {
                                this.focusedControl = null;
                            }

                            adapter.unbindControl(control);
                        }
                    } else {
                        control.setOnFocusListener(null);
                        control.setOnTouchListener(null);

                        if (control == this.focusedControl) {
                            this.focusedControl = null;
                        }

                        adapter.unbindControl(control);
                    }

                    counter++;
                }
            }
        }

        // Recorded last, since every branch above reads the old range.
        firstBoundColumn = from;
        endBoundColumn = to;
    }
}
