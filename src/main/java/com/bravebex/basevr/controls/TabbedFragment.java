/*
 * Draws a tab strip across the top of a VR frame control, one title per tab, and shows only the
 * selected tab's content control below it. Titles are rendered on a worker thread by inflating a
 * tab layout into bitmaps and packing them into one texture, with normal titles in the top row and
 * pressed titles in the bottom row. updateSize builds one mesh that holds every tab quad twice and
 * keeps one index range per possible selection, so switching tabs only changes which index range
 * is drawn. isLookingAtObject turns the gaze cursor into a hovered tab, which click then selects
 * and reports to the listener. add and the setters mark the texture or geometry stale, and
 * onUpdate and onDraw rebuild them lazily.
 */
package com.bravebex.basevr.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.Arrays;

public class TabbedFragment extends FrameLayout {
    private static final String logTag = TabbedFragment.class.getSimpleName();

    /**
     * Mesh for the tab strip; its texture comes from sharedTexture and its drawn index range
     * changes with the selected tab.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Mesh contentMesh = new Mesh();
    /**
     * Exists only while the background color is drawn; null otherwise, which onDraw uses to skip
     * it.
     */
    private Mesh backgroundMesh = null;

    @SuppressWarnings("FieldCanBeLocal")
    private MeshBuilder backgroundMeshBuilder = new MeshBuilder();

    /**
     * Atlas of rendered titles, filled by renderTitles on a worker thread.
     */
    private SharedTexture sharedTexture = new SharedTexture();
    private int tabLayoutId = R.layout.simple_tab_item;
    private View tabView = null;
    /**
     * Pixel text size for the title view; 0 keeps the size set in the layout.
     */
    private float textSize = 0;

    /**
     * Height of the tab strip in control units; content controls are placed below it.
     */
    private float tabsHeight = 3f;
    /**
     * Texture pixels per control unit when titles are rendered; for example, a strip 4 units wide
     * gives 128 px.
     */
    private float pixelsPerUnit = 32f;
    private int selectedIndex = 0;
    /**
     * Index count and start offset into contentMesh's index buffer for each possible selection,
     * rebuilt by updateSize; null until the first build.
     */
    private int[] indicesCounts = null;
    private int[] indicesOffsets = null;
    private ArrayList<String> titles = new ArrayList<>();
    private OnTabsListener listener = null;
    /**
     * Set when titles, height, padding or layout change; onUpdate clears it and starts a render.
     */
    private boolean needsRender = false;
    private int backgroundColor = 0xB21F1F1F;
    /**
     * Index whose content is currently visible; that content is hidden again on the next selection
     * change.
     */
    private int previousIndex = 0;
    /**
     * Tab under the gaze cursor, or -1 when the cursor is off the strip.
     */
    private int hoveredIndex = -1;
    /**
     * Used as four padding amounts in control units (left, top, right, bottom) around the strip,
     * not as a rectangle.
     */
    private RectF paddings = new RectF();

    protected ArrayList<TabFragmentContent> tabsContent = new ArrayList<>();

    public TabbedFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void init() {
        super.init();

        setClickable(true);
        setFocusable(true);
        setClickableBackground(true);

        // The title texture must be attached to the strip mesh before renderTitles can fill it.
        contentMesh.setSharedTexture(sharedTexture);
        inflateTabView();
    }

    @Override
    public void dismiss() {
        if(contentMesh != null) {
            contentMesh.destroy();
        }

        if(backgroundMesh != null) {
            backgroundMesh.destroy();
        }

        super.dismiss();
    }

    @Override
    public boolean isClickableBackground() {
        // The control counts as clickable only while a tab is hovered, so gazing below the strip
        // does not pass this check.
        return super.isClickableBackground() && hoveredIndex >= 0;
    }

    @Override
    public void click() {
        // The listener runs whenever a valid hovered tab is clicked, even if that tab is already
        // selected, because setIndex then does nothing but the callback still runs. The size check
        // is needed because mapRange returns titles.size() when the cursor sits exactly on the
        // right edge.
        if(isClickableBackground() && hoveredIndex >= 0 && hoveredIndex < titles.size()) {
            setIndex(hoveredIndex);

            if(listener != null) {
                listener.OnTabChanged(this, selectedIndex);
            }
        }

        super.click();
    }

    @Override
    public boolean isLookingAtObject(final float[] headTransform, @NonNull final Ray lookRay) {
        final boolean result = super.isLookingAtObject(headTransform, lookRay);

        int newHoveredIndex = -1;
        // cursor is read as normalized coordinates on the control face: z must be 0, and y must
        // lie between the top padding and the strip's bottom, both divided by the control height.
        if(!titles.isEmpty() && cursor.z == 0) {
            final float objectWidth = getWidth();
            final float objectHeight = getHeight();

            if(paddings.top <= 0 || cursor.y >= paddings.top / objectHeight) {
                if(cursor.y < (paddings.bottom <= 0 ? tabsHeight : tabsHeight - paddings.bottom) / objectHeight) {
                    // Maps the padded x span onto [0, count] and truncates the result; for
                    // example, 3 tabs with no padding and cursor.x 0.5 give 1.5, which selects tab
                    // 1. An x outside the span gives -1.
                    newHoveredIndex = (int) mapRange( (float) cursor.x
                            , paddings.left >= 0 ? paddings.left / objectWidth : 0
                            , paddings.right >= 0 ? (objectWidth - paddings.right) / objectWidth : 1f
                            , 0, titles.size(), -1);
                }
            }
        }

        // Autoclick progress restarts only when the hovered tab changes, so dwell time is counted
        // per tab.
        if(hoveredIndex != newHoveredIndex) {
            final SceneManager sceneManager = getSceneManager();
            if(sceneManager != null) {
                sceneManager.restartAutoclickProgress();
            }

            hoveredIndex = newHoveredIndex;
        }

        return result;
    }

    public int add(String title, Control content) {
        return add(new TabFragmentContent(title, content));
    }

    public int add(@NonNull TabFragmentContent tabContent) {
        // Null or empty titles are stored as "" so that titles stays index-aligned with
        // tabsContent.
        titles.add(TextUtils.isEmpty(tabContent.title) ? "" : tabContent.title);
        invalidateSize();
        needsRender = true;

        tabsContent.add(tabContent);
        if(tabContent.content != null) {
            // Only the first tab added starts visible, which matches the initial selectedIndex of
            // 0.
            tabContent.content.isVisible = tabsContent.size() == 1;
            // Places the content under the strip using tabsHeight and the height left below it,
            // clamped at zero; the sizes are taken as they are at the time of add.
            ControlsBuilder.setBaseProperties(tabContent.content, 0, tabsHeight, 0, 0, 0, getWidth(), Math.max(0, getHeight() - tabsHeight));
            addControl(tabContent.content);
        }

        return tabsContent.size() - 1;
    }

    public void setIndex(int index) {
        int count = tabsContent.size();

        // Passing the current index does nothing and skips the bounds check; any other
        // out-of-range index throws before any state changes.
        if(selectedIndex != index) {
            if (index < 0 || index >= count) {
                throw new IndexOutOfBoundsException("Not tab at index " + index);
            }

            selectedIndex = index;

            // Before the first updateSize these arrays are null, and updateSize then applies
            // selectedIndex itself.
            if (indicesCounts != null && indicesOffsets != null) {
                contentMesh.setIndicesCount(indicesCounts[index]);
                contentMesh.setIndicesOffset(indicesOffsets[index]);
            }

            // Hides the content shown last, tracked by previousIndex rather than by the old
            // selectedIndex.
            if(previousIndex >= 0 && previousIndex < count) {
                final Control previousContent = tabsContent.get(previousIndex).content;
                if (previousContent != null) {
                    previousContent.isVisible = false;
                }
            }

            final Control selectedContent = tabsContent.get(index).content;
            if (selectedContent != null) {
                selectedContent.isVisible = true;
            }
            previousIndex = index;
        }
    }

    public void setListener(OnTabsListener listener) {
        this.listener = listener;
    }

    public void setTabsHeight(float height) {
        if(tabsHeight != height) {
            tabsHeight = height;
            needsRender = true;
            invalidateSize();
        }
    }

    public void setBackgroundColor(int color) {
        if(backgroundColor != color) {
            // Only geometry needs rebuilding here, because the background mesh is built in
            // updateSize and the title texture is unaffected.
            backgroundColor = color;
            invalidateSize();
        }
    }

    public void setTabsPaddings(float left, float top, float right, float bottom) {
        paddings.set(left, top, right, bottom);
        needsRender = true;
        invalidateSize();
    }

    public void setLayoutId(int layoutId) {
        if(tabLayoutId != layoutId) {
            tabLayoutId = layoutId;
            // Re-inflates only if init has already inflated a view; before that, init picks up the
            // new id.
            if(tabView != null) {
                inflateTabView();
            }
            needsRender = true;
            invalidateSize();
        }
    }

    public int getLayoutId() {
        return tabLayoutId;
    }

    public void setTextSize(float size) {
        if (textSize != size) {
            textSize = size;
            // A size of 0 leaves the layout's own text size in place.
            if (tabView != null && size != 0) {
                ((TextView) tabView.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    public float getTabsHeight() {
        return tabsHeight;
    }

    public int getIndex() {
        return selectedIndex;
    }

    @Override
    public void updateSize() {
        super.updateSize();

        final float tabsWidth = getWidth();
        // This local tabsHeight is the control's full height and shadows the field;
        // visibleTabHeight clips the strip to it.
        final float tabsHeight = getHeight();
        final float visibleTabHeight = Math.min(this.tabsHeight, tabsHeight);

        // The background is built only while component 3 of the color, as returned by
        // Utilities.getColorComponent, is above zero; otherwise the mesh is detached from the
        // builder and destroyed so onDraw skips it.
        if(Utilities.getColorComponent(backgroundColor, 3) > 0) {
            if(backgroundMesh == null) {
                backgroundMesh = new Mesh();
                backgroundMeshBuilder.setMesh(backgroundMesh);
            }

            backgroundMeshBuilder.setColor(backgroundColor);
            backgroundMeshBuilder.setSize(tabsWidth, tabsHeight);
            backgroundMeshBuilder.buildRectangle();
        } else {
            if(backgroundMesh != null) {
                backgroundMeshBuilder.setMesh(null);
                backgroundMesh.destroy();
                backgroundMesh = null;
            }
        }

        // With no titles or no visible area, the strip mesh is emptied instead of built.
        if(titles.isEmpty() || tabsWidth <= 0 || visibleTabHeight <= 0) {
            contentMesh.setUV(null);
            contentMesh.setIndices(null);
            contentMesh.setVertices(null);
        } else {
            final int tabsCount = titles.size();

            // vertices of the second (pressed) row start after the first row's four per tab
            final int pressedVerticesOffset = tabsCount * 4;

            indicesCounts = new int[tabsCount];
            indicesOffsets = new int[tabsCount];

            // Two rows of quads, each tab having 4 vertices of 3 floats per row; row 0 samples the
            // normal titles and row 1 the pressed ones, both at the same positions.
            float[] vertices = new float[tabsCount * 12 * 2];
            float[] uv = new float[tabsCount * 8 * 2];
            // Upper bound: each selection writes 4 indices per tab plus at most 4 repeated joins,
            // giving n*(4n+4) in total; the array is trimmed with copyOf when it is set.
            short[] indices = new short[tabsCount * tabsCount * 4 + pressedVerticesOffset];
            int verticesIndex = 0;
            int uvIndex = 0;
            int indicesIndex = 0;

            // The strip width minus the side paddings is split evenly; vertices span from the top
            // padding down to the visible height minus the bottom padding.
            final float tabWidth = (tabsWidth - paddings.left - paddings.right) / tabsCount;
            final float top = paddings.top;
            final float bottom = visibleTabHeight - paddings.bottom;
            float tx1 = 0;

            // ty0 and tx1 step through the texture's two rows, so row i samples the band between
            // consecutive row boundaries taken from Utilities.interpolate.
            for (int i = 0; i < 2; i++) {
                final float ty0 = tx1;
                tx1 = Utilities.interpolate(i + 1, 0, 2, 0f, 1f);

                float x = paddings.left;
                float x0 = 0;
                float x1 = 0;
                float u0 = 0;

                for (int j = 0; j < tabsCount; j++) {
                    x0 = x;
                    x = x0 + tabWidth;
                    // x1 is the right texture edge of tab j; u0 carries the previous edge so
                    // neighbouring tabs share texture columns.
                    x1 = Utilities.interpolate(j + 1, 0, tabsCount, 0f, 1f);

                    // Vertex order in each quad is left-top, left-bottom, right-top, right-bottom,
                    // so the quad for tab j+1 (vertices 4(j+1) onward) follows on directly from
                    // tab j in one run.
                    vertices[verticesIndex++] = x0;
                    vertices[verticesIndex++] = top;
                    vertices[verticesIndex++] = 0;
                    vertices[verticesIndex++] = x0;
                    vertices[verticesIndex++] = bottom;
                    vertices[verticesIndex++] = 0;
                    vertices[verticesIndex++] = x;
                    vertices[verticesIndex++] = top;
                    vertices[verticesIndex++] = 0;
                    vertices[verticesIndex++] = x;
                    vertices[verticesIndex++] = bottom;
                    vertices[verticesIndex++] = 0;

                    uv[uvIndex++] = u0;
                    uv[uvIndex++] = ty0;
                    uv[uvIndex++] = u0;
                    uv[uvIndex++] = tx1;
                    uv[uvIndex++] = x1;
                    uv[uvIndex++] = ty0;
                    uv[uvIndex++] = x1;
                    uv[uvIndex++] = tx1;

                    u0 = x1;
                }
            }

            // For each possible selection i, one index run covers every tab and uses the pressed
            // copy (offset by pressedVerticesOffset) only for tab i; repeated indices join that
            // copy, whose vertices are not next to its neighbours', to the rest. For example, 2
            // tabs with i = 0 give 8,9,10,11,11,4,4,5,6,7, a count of 10.
            for (int i = 0; i < tabsCount; i++) {
                indicesOffsets[i] = indicesIndex;

                boolean needStart  = false;
                boolean needEnd  = false;
                for (int j = 0; j < tabsCount; j++) {
                    // Entering the pressed quad after another tab repeats the last index written,
                    // which opens the join.
                    if(i == j && j > 0) {
                        indices[indicesIndex] = indices[indicesIndex - 1];
                        indicesIndex++;
                    }

                    int currentIndex = j * 4;
                    if(i == j) {
                        currentIndex += pressedVerticesOffset;
                        if(j > 0) {
                            needStart = true;
                        }

                        if(j < tabsCount - 1) {
                            needEnd = true;
                        }
                    }

                    if(needStart) {
                        needStart = false;
                        indices[indicesIndex++] = (short) currentIndex;
                    }

                    indices[indicesIndex++] = (short) currentIndex;
                    indices[indicesIndex++] = (short) (currentIndex + 1);
                    indices[indicesIndex++] = (short) (currentIndex + 2);
                    indices[indicesIndex++] = (short) (currentIndex + 3);

                    // Leaving the pressed quad repeats its last vertex and tells the next tab to
                    // repeat its first, which closes the join.
                    if(needEnd) {
                        needEnd = false;
                        needStart = true;
                        indices[indicesIndex++] = (short) (currentIndex + 3);
                    }
                }

                indicesCounts[i] = indicesIndex - indicesOffsets[i];
            }

            contentMesh.setUV(uv);
            contentMesh.setIndices(Arrays.copyOf(indices, indicesIndex));
            contentMesh.setVertices(vertices);
            // selectedIndex is below the title count here because titles and tabsContent grow
            // together and setIndex rejects larger indices.
            contentMesh.setIndicesCount(indicesCounts[selectedIndex]);
            contentMesh.setIndicesOffset(indicesOffsets[selectedIndex]);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDraw(@NonNull final GlEngine engine,
                       @NonNull final float[] perspective,
                       @NonNull final float[] eye,
                       @NonNull final float[] model,
                       final int type) {
        // Geometry is rebuilt lazily on the draw pass once the size is flagged as changed, and
        // this happens even for a hidden control.
        if(isSizeChanged()) {
            setSizeChanged(false);
            updateSize();
        }

        if(!isVisible()) {
            return;
        }

        calcModelViewProjection(perspective, model, type);
        if(getVisibilityTestResult(type) == 0) {
            return;
        }

        final float alpha = getAlpha();

        // The background is drawn first, then the children, then the strip, so the strip lies over
        // the content.
        if(backgroundMesh != null) {
            backgroundMesh.update();
            backgroundMesh.setAlpha(alpha);
            engine.drawMesh(modelViewProjection, backgroundMesh);
        }

        drawChildren(engine, perspective, eye, model, type);

        // The strip is skipped until the shared texture has received a bitmap from renderTitles.
        if(contentMesh != null && !contentMesh.isTextureWaiting()) {
            contentMesh.update();
            contentMesh.setAlpha(alpha);
            engine.drawMesh(modelViewProjection, contentMesh);
        }
    }

    private void inflateTabView() {
        final Context context = getResourcesManager().getContext();

        // Inflated without a parent; renderViewToBitmap gives it explicit layout params and an
        // exact size each time.
        tabView = LayoutInflater.from(context).inflate(tabLayoutId, null);
        if(textSize != 0) {
            ((TextView) tabView.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void onUpdate(final long elapsedRealTime) {
        super.onUpdate(elapsedRealTime);

        // needsRender is cleared before the worker starts, so one request starts one thread, and a
        // hidden control waits until it is visible.
        if(needsRender && isVisible()) {
            needsRender = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderTitles();

                    } catch (Exception e) {
                        FdLog.e(logTag, e);
                        needsRender = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Synchronized on this control, so overlapping render threads take turns using the shared
     * tabView.
     */
    private synchronized void renderTitles() {
        // Pixel size of the title area; for example, a width of 8 units with no padding at 32 px
        // per unit gives 256 px.
        final int viewWidth = (int) (pixelsPerUnit * (getWidth() - paddings.left - paddings.right));
        final int viewHeight = (int) (pixelsPerUnit * Math.min(tabsHeight - paddings.top - paddings.bottom, getHeight()));
        final int titlesCount = titles.size();

        if(viewWidth > 0 && viewHeight > 0 && titlesCount > 0 && tabView != null) {
            // For example, 100 px and 3 titles give a renderWidth of 101 and a tabWidth of 33.
            final int renderWidth = viewWidth + viewWidth % titlesCount;
            final int tabWidth = renderWidth / titlesCount;
            final TextView titleView = (TextView) tabView.findViewById(R.id.title);

            // Twice the height, so normal titles go in the top half and pressed titles in the
            // bottom half, matching the two UV rows built in updateSize.
            final Bitmap bigTexture = Bitmap.createBitmap(renderWidth, viewHeight * 2, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(bigTexture);
            c.drawColor(Color.TRANSPARENT);

            for(int i = 0; i < titlesCount; i++) {
                titleView.setText(titles.get(i));
                // The same tabView is reused for every title; each snapshot is copied into the
                // atlas and recycled straight away.
                Bitmap tmpBitmap = renderViewToBitmap(tabView, tabWidth, viewHeight, false);
                if(tmpBitmap != null) {
                    c.drawBitmap(tmpBitmap, i * tabWidth, 0, null);
                    tmpBitmap.recycle();
                }

                tmpBitmap = renderViewToBitmap(tabView, tabWidth, viewHeight, true);
                if(tmpBitmap != null) {
                    c.drawBitmap(tmpBitmap, i * tabWidth, viewHeight, null);
                    tmpBitmap.recycle();
                }
            }

            sharedTexture.setBitmap(bigTexture, true);
        }
    }

    private Bitmap renderViewToBitmap(final View view, final int fixedWidth, final int fixedHeight, final boolean pressed) {
        Bitmap cacheBitmap = null;
        if (fixedHeight > 0 && fixedWidth > 0) {

            try {
                // Forces the view to exactly the cell size before layout, so every title fills a
                // cell of the same size.
                final int specWidth = View.MeasureSpec.makeMeasureSpec(fixedWidth,
                        View.MeasureSpec.EXACTLY);
                final int specHeight = View.MeasureSpec.makeMeasureSpec(fixedHeight,
                        View.MeasureSpec.EXACTLY);
                view.setLayoutParams(new ViewGroup.LayoutParams(fixedWidth, fixedHeight));
                view.measure(specWidth, specHeight);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.clearFocus();
                // Setting clickable and pressed together lets the layout's state-dependent
                // drawables show their pressed look for the second row.
                view.setClickable(pressed);
                view.setPressed(pressed);

                final boolean willNotCache = view.willNotCacheDrawing();
                // Caching is turned on only for this capture; the original flag and background
                // color are put back after the copy.
                view.setWillNotCacheDrawing(false);

                // Reset the drawing cache background color to fully transparent
                // for the duration of this operation
                final int color = view.getDrawingCacheBackgroundColor();
                view.setDrawingCacheBackgroundColor(0);

                // A cache built with a different background color is discarded so that the new one
                // is built transparent.
                if (color != 0) {
                    view.destroyDrawingCache();
                }

                try {
                    view.buildDrawingCache();
                    Bitmap cacheTmp = view.getDrawingCache();

                    if (cacheTmp != null && !cacheTmp.isRecycled()) {
                        // Copies the cache, because the cache bitmap belongs to the view and is
                        // destroyed below.
                        cacheBitmap = Bitmap.createBitmap(cacheTmp);
                    } else {
                        FdLog.d(logTag, "mwidth: " + view.getMeasuredWidth()
                                + "  mheight: " + view.getMeasuredHeight()
                                + " mFixedWidth: " + fixedWidth
                                + "  mFixedHeight: " + fixedHeight
                                + " specWidth: " + specWidth
                                + "  specHeight: " + specHeight
                                + " px: " + pixelsPerUnit
                                + "  cacheBitmap: " + cacheTmp);
                        FdLog.e(logTag, "failed getViewBitmap(" + view + ")");
                        return null;
                    }
                } catch (Exception ex) {
                    return null;
                }

                try {
                    view.destroyDrawingCache();
                    view.setWillNotCacheDrawing(willNotCache);
                    view.setDrawingCacheBackgroundColor(color);
                } catch (Exception e) {
                    FdLog.e(logTag, e);
                }
            } catch (Exception e) {
                FdLog.e(logTag, e);
            }
        }

        // Null when the size is not positive or the cache could not be built; the caller then
        // skips that cell.
        return cacheBitmap;
    }

    /**
     * Linear map of v from [inStart, inEnd] to [outStart, outEnd]; the bounds are inclusive, an
     * out-of-range v gives notInRangeValue, and an empty range gives outStart.
     */
    private float mapRange(float v, float inStart, float inEnd, float outStart, float outEnd, float notInRangeValue) {
        if(outEnd == outStart || inStart == inEnd) {
            return outStart;
        }

        if (v < inStart || v > inEnd) {
            return notInRangeValue;
        }

        return outStart + ((outEnd - outStart) * (v - inStart) / (inEnd - inStart));
    }

    /**
     * Called from click with the index of the tab just chosen by gaze.
     */
    public interface OnTabsListener {
        void OnTabChanged(TabbedFragment sender, int index);
    }

    /**
     * Pairs a tab title with its content control; content may be null, in which case add places no
     * control and only the title is drawn.
     */
    public static class TabFragmentContent {
        final String title;
        final Control content;

        public TabFragmentContent(final String title, final Control content) {
            this.title = title;
            this.content = content;
        }

        public Control getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }
}
