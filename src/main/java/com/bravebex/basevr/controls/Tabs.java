/*
 * Shows a row of equal-width tabs as one textured mesh, with the selected tab drawn in its pressed
 * look. Adding tabs or changing the layout marks the content as changed and invalidates the size.
 * onUpdate then renders every tab on a background thread, capturing one shared item view twice per
 * tab into a two-row bitmap: normal state above, pressed state below. updateSize builds quads for
 * both rows plus one index range per possible selection, and setIndex switches the mesh to the
 * range for the chosen tab. Rendering does nothing until init has inflated the item view.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.Arrays;

public class Tabs extends MeshControl {
    private static final String TAG = "Tabs";

    private final ResourcesManager resourcesManager;
    private Mesh mesh = new Mesh();
    private SharedTexture texture = new SharedTexture();
    private int layoutId = R.layout.simple_tab_item;
    private View itemView = null;
    private float textSize = 0;
    /**
     * Texture pixels per unit of control size: a width of 4 gives a 128-pixel-wide bitmap.
     */
    private float resolution = 32.0f;
    private int index = 0;
    /**
     * Entry k is the length and start, in the shared index buffer, of the strip drawn when tab k
     * is selected.
     */
    private int[] indicesCounts = null;
    private int[] indicesOffsets = null;
    private ArrayList<TabContent> tabs = new ArrayList<TabContent>();
    private OnTabsListener listener = null;
    private boolean contentChanged = false;
    /**
     * Volatile because the render thread clears it while onUpdate reads it; it keeps renders from
     * overlapping.
     */
    private volatile boolean rendering = false;

    public Tabs(ResourcesManager resourcesManager) {
        super();
        this.resourcesManager = resourcesManager;
    }

    /**
     * Inflates a fresh item view from layoutId and applies any nonzero text size in pixels. The
     * layout must contain a TextView with id title when a text size is set.
     */
    private void checkVisibility() {
        LayoutInflater inflater = LayoutInflater.from(resourcesManager.getContext());
        itemView = inflater.inflate(layoutId, null);
        if (textSize != 0) {
            ((TextView) itemView.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private void renderTabs() {
        final int w = (int) (getWidth() * resolution);
        final int h = (int) (getHeight() * resolution);
        final int count = tabs.size();
        if ((w > 0) && (h > 0) && (count > 0) && itemView != null) {
            // Pads the bitmap width by w % count. For example, w=100 and count=3 gives localW 101
            // and itemW 33, so the cells start at 0, 33 and 66.
            int localW = w + (w % count);
            int itemW = localW / count;
            int itemH = h;
            // Twice the height: row 0 holds the normal captures and row 1 the pressed captures,
            // matching the two quad rows built in updateSize.
            Bitmap bitmap = Bitmap.createBitmap(localW, itemH * 2, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x00000000);
            Bitmap drawBitmap;
            TextView textView = null;
            ImageView imageView = null;
            for (int i = 0; i < count; i++) {
                TabContent tabContent = tabs.get(i);
                // The one item view is reused for every tab, so its title and icon are looked up
                // once and then overwritten for each tab.
                if (textView == null) {
                    textView = (TextView) itemView.findViewById(R.id.title);
                }
                if (textView != null) {
                    textView.setText(tabContent.text);
                }
                if (imageView == null) {
                    imageView = (ImageView) itemView.findViewById(R.id.icon);
                }
                if (imageView != null) {
                    if (tabContent.iconResId != -1) {
                        imageView.setImageResource(tabContent.iconResId);
                    } else {
                        imageView.setImageDrawable(null);
                    }
                }
                // Each capture is copied into the shared bitmap and recycled straight away; a null
                // capture just leaves that cell transparent.
                drawBitmap = captureView(itemView, itemW, itemH, false);
                if (drawBitmap != null) {
                    canvas.drawBitmap(drawBitmap, i * itemW, 0, null);
                    drawBitmap.recycle();
                }
                drawBitmap = captureView(itemView, itemW, itemH, true);
                if (drawBitmap != null) {
                    canvas.drawBitmap(drawBitmap, i * itemW, itemH, null);
                    drawBitmap.recycle();
                }
            }
            texture.setBitmap(bitmap, true);
        }
    }

    /**
     * Runs on the worker thread. A failure is logged and drops the pending change instead of
     * retrying, and the finally block always releases the rendering flag so that later changes can
     * render.
     */
    private void renderTabsSafely() {
        try {
            renderTabs();
        } catch (Exception e) {
            FdLog.e(TAG, e);
            contentChanged = false;
        } finally {
            rendering = false;
        }
    }

    public void add(String text) {
        tabs.add(new TabContent(text));
        // Sets the flag after invalidating the size, so the next visible onUpdate re-renders the
        // texture for the longer list.
        invalidateSize();
        contentChanged = true;
    }

    public void add(int iconResId) {
        tabs.add(new TabContent(iconResId));
        invalidateSize();
        contentChanged = true;
    }

    public void add(String text, int iconResId) {
        tabs.add(new TabContent(text, iconResId));
        invalidateSize();
        contentChanged = true;
    }

    @Override
    public void click() {
        // Only acts when cursor.z is 0. The tab is the integer part of size times cursor.x: with 3
        // tabs and x=0.5, 1.5 gives tab 1.
        if (!tabs.isEmpty() && (cursor.z == 0)) {
            double tr = tabs.size();
            tr = tr * cursor.x;
            int idx = (int) tr;
            if ((idx >= 0) && (idx < tabs.size())) {
                setIndex(idx);
                // Fires even when the clicked tab was already selected, because setIndex returning
                // early does not stop this call.
                if (listener != null) {
                    listener.OnTabChanged(this, index);
                }
            }
        }
        super.click();
    }

    public int getIndex() {
        return index;
    }

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void init() {
        super.init();
        setClickable(true);
        setFocusable(true);
        mesh.setSharedTexture(texture);
        setMesh(mesh);
        checkVisibility();
    }

    @Override
    public void onUpdate(long time) {
        super.onUpdate(time);
        // The flag is cleared before the thread starts, so a change made during a render sets it
        // again and is picked up on a later update once rendering is false.
        if (contentChanged && !rendering && isVisible()) {
            contentChanged = false;
            rendering = true;
            new Thread(() -> renderTabsSafely()).start();
        }

    }

    public void setIndex(int index) {
        // Ignores the current index and any index past the end. The new index is stored even
        // before updateSize has built the ranges; updateSize applies it later.
        if ((this.index == index) || (index >= this.tabs.size())) {
            return;
        }
        this.index = index;
        if ((indicesCounts != null) && (indicesOffsets != null)) {
            mesh.setIndicesCount(indicesCounts[index]);
            mesh.setIndicesOffset(indicesOffsets[index]);
        }
    }

    public void setLayoutId(int layoutId) {
        if (this.layoutId == layoutId) {
            return;
        }
        this.layoutId = layoutId;
        // The view is re-inflated only after init has created one. Before init, the new id is
        // simply used by the inflation in init.
        if (itemView != null) {
            checkVisibility();
            contentChanged = true;
        }
        invalidateSize();
    }

    public void setListener(OnTabsListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size) {
        if (textSize == size) {
            return;
        }
        this.textSize = size;
        // Only changes the existing view and does not mark the content as changed, so the new size
        // shows on the next render caused by something else.
        if ((itemView != null) && (size != 0)) {
            ((TextView) itemView.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();
        float w = getWidth();
        float h = getHeight();
        if (!tabs.isEmpty() && (w > 0) && (h > 0)) {
            int count = tabs.size();
            indicesCounts = new int[count];
            indicesOffsets = new int[count];
            // 2 rows × count quads × 4 vertices × 3 floats; both rows share the same positions and
            // differ only in their UV rows.
            float[] vertices = new float[2 * 6 * count * 2];
            float[] uv = new float[2 * 4 * count * 2];
            // Room for count strips of at most 4 indices per tab plus 4 joining indices each; the
            // unused tail is cut off by Arrays.copyOf.
            short[] indices = new short[(4 * count * count) + (4 * count)];
            int verticesCounter = 0;
            int uvCounter = 0;

            float itemW = w / count;

            // Two rows of quads: normal state first, pressed state second
            float rowU0 = 0;
            for (int row = 0; row < 2; row++) {
                // Row 0 gets the v range up to this value and row 1 the rest, so the pressed quads
                // sample the lower half of the bitmap.
                float rowU1 = Utilities.interpolate(row + 1, 0, 2, 0, 1);
                float u0 = 0;
                float x = 0;
                for (int i = 0; i < count; i++) {
                    float x1 = x + itemW;
                    vertices[verticesCounter++] = x;
                    vertices[verticesCounter++] = 0;
                    vertices[verticesCounter++] = 0;
                    vertices[verticesCounter++] = x;
                    vertices[verticesCounter++] = h;
                    vertices[verticesCounter++] = 0;
                    vertices[verticesCounter++] = x1;
                    vertices[verticesCounter++] = 0;
                    vertices[verticesCounter++] = 0;
                    vertices[verticesCounter++] = x1;
                    vertices[verticesCounter++] = h;
                    vertices[verticesCounter++] = 0;
                    x = x1;

                    float u1 = Utilities.interpolate(i + 1, 0, count, 0, 1);
                    uv[uvCounter++] = u0;
                    uv[uvCounter++] = rowU0;
                    uv[uvCounter++] = u0;
                    uv[uvCounter++] = rowU1;
                    uv[uvCounter++] = u1;
                    uv[uvCounter++] = rowU0;
                    uv[uvCounter++] = u1;
                    uv[uvCounter++] = rowU1;
                    u0 = u1;
                }
                rowU0 = rowU1;
            }

            // One triangle strip per selected tab, joined by degenerate triangles
            int indicesPosition = 0;
            // Neighbouring quads in one row need no joining indices: triangles such as 2,3,4
            // repeat a position and are empty. Only the jump to and from the pressed row needs
            // repeated indices.
            for (int currentIndex = 0; currentIndex < count; currentIndex++) {
                indicesOffsets[currentIndex] = indicesPosition;

                short lastVertex = 0;
                boolean degenerate2 = false;
                for (int i = 0; i < count; i++) {
                    // Repeats the previous tab's last vertex so that the jump into the pressed
                    // quad produces only empty triangles.
                    if (currentIndex == i && i > 0) {
                        indices[indicesPosition] = indices[indicesPosition - 1];
                        indicesPosition++;
                    }
                    // For count 3 and selection 1, the strip is
                    // 0,1,2,3,3,16,16,17,18,19,19,8,8,9,10,11.
                    short firstVertex = (short) (i * 4);
                    boolean degenerate1 = currentIndex == i;
                    if (degenerate1){
                        // the selected tab uses the pressed-state quad
                        firstVertex += count * 4;
                        degenerate2 = i > 0;
                    }
                    boolean degenerate3 = degenerate1 && (i < (count -1));
                    if (degenerate2){
                        indices[indicesPosition++] = firstVertex;
                        degenerate2 = false;
                    }
                    indices[indicesPosition++] = firstVertex;
                    indices[indicesPosition++] = (short) (firstVertex+1);
                    indices[indicesPosition++] = (short) (firstVertex+2);
                    lastVertex = (short) (firstVertex+3);
                    indices[indicesPosition++] = lastVertex;
                    if (degenerate3){
                        indices[indicesPosition++] = lastVertex;
                        degenerate2 = true;
                    }
                }
                // For count 3 the strips hold 15, 16 and 14 indices, at offsets 0, 15 and 31.
                indicesCounts[currentIndex] = indicesPosition - indicesOffsets[currentIndex];
            }

            mesh.setUV(uv);
            mesh.setIndices(Arrays.copyOf(indices, indicesPosition));
            mesh.setVertices(vertices);
            // Shows the strip for the current selection, which may have been set before the ranges
            // existed.
            mesh.setIndicesCount(indicesCounts[index]);
            mesh.setIndicesOffset(indicesOffsets[index]);
        } else {
            // With no tabs or no size, the mesh is cleared. The old ranges stay, but they are only
            // used while indicesCounts is set.
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
        }

    }

    /**
     * Lays the view out at exactly sw by sh pixels and copies its drawing cache. The copy is
     * needed because the cache is destroyed afterwards. Returns null for a nonpositive size or a
     * failed cache.
     */
    private Bitmap captureView(View v, int sw, int sh, boolean pressed) {
        Bitmap bitmap = null;
        if ((sh <= 0) || (sw <= 0)) {
            return bitmap;
        }

        try {
            int specWidth;
            int specHeight;

            specWidth = View.MeasureSpec.makeMeasureSpec(sw, View.MeasureSpec.EXACTLY);
            specHeight = View.MeasureSpec.makeMeasureSpec(sh, View.MeasureSpec.EXACTLY);

            v.setLayoutParams(new ViewGroup.LayoutParams(sw, sh));

            v.measure(specWidth ,specHeight);
            v.layout(0 , 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.clearFocus();
            // Setting clickable and pressed together makes state-dependent drawables show their
            // pressed look for the second row.
            v.setClickable(pressed);
            v.setPressed(pressed);

            // The cache settings are forced to allow caching on a transparent background, and the
            // old values are saved so they can be restored after the copy.
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);

            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);

            if (color != 0) {
                v.destroyDrawingCache();
            }
            try {
                v.buildDrawingCache();
                Bitmap cacheBitmap = v.getDrawingCache();
                if ((cacheBitmap != null) && (!cacheBitmap.isRecycled())) {
                    bitmap = Bitmap.createBitmap(cacheBitmap);
                } else {
                    FdLog.d(TAG, "mwidth: " + v.getMeasuredWidth() + "  mheight: " + v.getMeasuredHeight() + " mFixedWidth: " + sw + "  mFixedHeight: " + sh + " specWidth: " + specWidth + "  specHeight: " + specHeight + " px: " + resolution + "  cacheBitmap: " + cacheBitmap);
                    FdLog.e(TAG, "failed getViewBitmap(" + v + ")");
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        } catch (Exception e){
            FdLog.e(TAG, e);
        }
        return bitmap;
    }

    public interface OnTabsListener{
        /**
         * Called from click with the index that is selected after the click.
         */
        public abstract void OnTabChanged(Tabs tabs, int index);
    }

    /**
     * Null or empty text is stored as "", and iconResId -1 means no icon. In those cases
     * renderTabs clears that part.
     */
    private class TabContent{
        public final String text;
        public final int iconResId;

        public TabContent(String text, int iconResId){
            this.text = TextUtils.isEmpty(text) ? "" : text;
            this.iconResId = iconResId;
        }

        public TabContent(String text){
            this.text = TextUtils.isEmpty(text) ? "" : text;
            this.iconResId = -1;
        }
        public TabContent(int iconResId){
            this.text = "";
            this.iconResId = iconResId;
        }
    }
}
