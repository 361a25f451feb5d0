/*
 * Shows an Android View on a mesh surface in the 3D scene; the view is either given directly or
 * inflated from a layout resource. On each draw of a dirty view, the layout is inflated if needed
 * and a background thread starts. That thread measures, lays out and captures the view, sizes the
 * control at `resolution` pixels per unit, and hands the bitmap to the shared texture. updateSize
 * builds the mesh from size, depth, angle and sides, and getCursorPosition walks the same vertex
 * array to find where a ray hits it. The viewDirty and capturing flags keep at most one capture
 * running; a capture that gives no bitmap marks the view dirty again, so a later draw retries.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

import java.util.Locale;

public class ViewControl extends MeshControl {
    private static final String logTag = "ViewControl";

    private SharedTexture texture;
    private Mesh mesh;
    private MeshBuilder meshBuilder;
    /**
     * Both flags are volatile because the capture thread writes them while onDraw reads them.
     */
    private volatile boolean viewDirty;
    private volatile boolean capturing;
    private View view;
    @LayoutRes
    private int layoutId;
    private boolean pressed;
    /**
     * Never below 2, as setSides enforces; passed to the mesh builder.
     */
    private int sides;
    /**
     * Defaults to pi and is passed to MeshBuilder.setAngle.
     */
    private double angle;
    /**
     * Fixed sizes are in scene units and turn into pixels when multiplied by resolution. Zero
     * means not fixed; the defaults fix only the width.
     */
    private float fixedWidth;
    private float fixedHeight;
    private float maxHeight;
    /**
     * Pixels per scene unit. A fixed width of 10 at 32 gives a 320-pixel view.
     */
    private float resolution;
    private final BravebexContext context;
    private OnViewInflateListener inflateListener;
    private OnRenderListener renderListener;
    /**
     * Scratch objects reused by getCursorPosition on every call.
     */
    private Vector3d vertex1;
    private Vector3d vertex2;
    private Vector3d vertex3;
    private float[] vertexA;
    private float[] vertexB;
    private float[] vertexC;

    public ViewControl(@NonNull BravebexContext context) {
        this.texture = new SharedTexture();
        this.mesh = new Mesh();
        this.meshBuilder = new MeshBuilder(this.mesh);
        this.viewDirty = false;
        this.view = null;
        this.layoutId = -1;
        this.pressed = false;
        this.sides = 2;
        this.angle = 3.141592653589793D;
        this.fixedWidth = 10.0F;
        this.fixedHeight = 0.0F;
        this.maxHeight = 20.0F;
        this.resolution = 32.0F;
        this.inflateListener = null;
        this.renderListener = null;
        this.vertex1 = new Vector3d();
        this.vertex2 = new Vector3d();
        this.vertex3 = new Vector3d();
        // The w component is 1 so that multiplyMV applies the matrix's translation.
        this.vertexA = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
        this.vertexB = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
        this.vertexC = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
        this.context = context;
    }

    // Renders the view into the texture; on failure the view is marked dirty again.
    private void checkVisibility() {
        try {
            // The catch below swallows errors, so the thread's finally still clears capturing.
            if(this.view != null) {
                Bitmap bitmap = this.captureView(this.view);
                if(bitmap != null) {
                    if(bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        // A 320 x 160 bitmap at resolution 32 makes the control 10 x 5.
                        this.setSize((float)bitmap.getWidth() / this.resolution, (float)bitmap.getHeight() / this.resolution);
                    }

                    if(FdLog.isAvailable()) {
                        FdLog.d(logTag, String.format(Locale.ENGLISH, "bitmap width: %d, height: %d width: %s height: %s", bitmap.getWidth(), bitmap.getHeight(), this.getWidth(), this.getHeight()));
                    }

                    this.texture.setBitmap(bitmap);
                    if(this.renderListener != null) {
                        this.renderListener.OnViewRendered(this);
                    }
                } else {
                    this.viewDirty = true;
                }
            }
        } catch (Exception e) {
            ;
        }
    }

    private Bitmap captureView(View v) {
        Bitmap cacheBitmap = null;
        int specWidth = -1;
        int specHeight = -1;

        try {
            // Mode 0 is UNSPECIFIED, and 1073741824 is MeasureSpec.EXACTLY.
            specWidth = View.MeasureSpec.makeMeasureSpec(0, 0);
            specHeight = View.MeasureSpec.makeMeasureSpec(0, 0);
            if(this.fixedHeight > 0.0F && this.fixedWidth > 0.0F) {
                specWidth = View.MeasureSpec.makeMeasureSpec((int)(this.fixedWidth * this.resolution), 1073741824);
                specHeight = View.MeasureSpec.makeMeasureSpec((int)(this.fixedHeight * this.resolution), 1073741824);
                v.setLayoutParams(new ViewGroup.LayoutParams((int)(this.fixedWidth * this.resolution), (int)(this.fixedHeight * this.resolution)));
            } else if(this.fixedHeight > 0.0F) {
                specHeight = View.MeasureSpec.makeMeasureSpec((int)(this.fixedHeight * this.resolution), 1073741824);
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
                v.setLayoutParams(new ViewGroup.LayoutParams(-1, (int)(this.fixedHeight * this.resolution)));
            } else if(this.fixedWidth > 0.0F) {
                specWidth = View.MeasureSpec.makeMeasureSpec((int)(this.fixedWidth * this.resolution), 1073741824);
                v.setMinimumWidth((int)(this.fixedWidth * this.resolution));
                v.setLayoutParams(new ViewGroup.LayoutParams((int)(this.fixedWidth * this.resolution), -1));
            }

            v.measure(specWidth, specHeight);
            // The laid-out height is capped at maxHeight in pixels; the defaults give 20 * 32 =
            // 640.
            v.layout(0, 0, v.getMeasuredWidth(), Math.min((int)(this.maxHeight * this.resolution), v.getMeasuredHeight()));
            v.clearFocus();
            // Applies the pressed state so the captured image shows the pressed look.
            v.setClickable(this.pressed);
            v.setPressed(this.pressed);
            // Caching is forced on with a transparent background; the saved values are restored
            // after a successful capture.
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(0);
            if(color != 0) {
                v.destroyDrawingCache();
            }

            try {
                v.buildDrawingCache();
                Bitmap cacheBitmapTmp = v.getDrawingCache();
                if(cacheBitmapTmp != null && !cacheBitmapTmp.isRecycled()) {
                    // Copied because the drawing cache is destroyed just below.
                    cacheBitmap = Bitmap.createBitmap(cacheBitmapTmp);
                } else {
                    FdLog.d(logTag, "mwidth: " + v.getMeasuredWidth() + "  mheight: " + v.getMeasuredHeight() + " mFixedWidth: " + this.fixedWidth + "  mFixedHeight: " + this.fixedHeight + " specWidth: " + specWidth + "  specHeight: " + specHeight + " px: " + this.resolution + "  cacheBitmap: " + cacheBitmapTmp);
                    FdLog.e(logTag, "failed getViewBitmap(" + v + ")");
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        } catch (Exception e) {
            String info = e.toString();
            String params = "mLayoutId: " + this.layoutId + " mFixedWidth: " + this.fixedWidth + "  mFixedHeight: " + this.fixedHeight + " specWidth: " + specWidth + "  specHeight: " + specHeight + " px: " + this.resolution;
            FdLog.e(logTag, info + "\n\n" + params);
            // The result is null unless the copy was made before the failure.
            return cacheBitmap;
        }

        return cacheBitmap;
    }

    private void uploadViewInBackground() {
        this.checkVisibility();
    }

    @Override
    public void dismiss() {
        if(this.texture != null) {
            this.texture.deleteTexture();
            this.texture = null;
        }

        this.mesh.setSharedTexture((SharedTexture)null);
        super.dismiss();
    }

    public View findViewById(@IdRes int id) {
        return this.view == null?null:this.view.findViewById(id);
    }

    @Override
    public Vector3d getCursorPosition(float[] view, Ray ray) {
        this.cursor.set(0.0D, 0.0D, -1.0D);
        float[] vertices = this.mesh.getVertices();
        // Skipped while the size has changed, and the cursor then keeps its no-hit value of z =
        // -1.
        if(vertices != null && !this.isSizeChanged()) {
            // Six floats per column, as two points; columns i and i + 1 form one segment of the
            // surface.
            int count = vertices.length / 6;
            Matrix.multiplyMM(this.modelView, 0, view, 0, this.getMatrix(), 0);

            // Each mesh segment is tested as a square; the hit x is mapped onto the whole surface
            for(int i = 0; i < count - 1; ++i) {
                int block = i * 6;
                int nextBlock = (i + 1) * 6;
                this.vertexA[0] = vertices[block];
                this.vertexA[1] = vertices[block + 1];
                this.vertexA[2] = vertices[block + 2];
                this.vertexB[0] = vertices[nextBlock];
                this.vertexB[1] = vertices[nextBlock + 1];
                this.vertexB[2] = vertices[nextBlock + 2];
                this.vertexC[0] = vertices[block + 3];
                this.vertexC[1] = vertices[block + 4];
                this.vertexC[2] = vertices[block + 5];
                Matrix.multiplyMV(this.objS1Vec, 0, this.modelView, 0, this.vertexA, 0);
                Matrix.multiplyMV(this.objS2Vec, 0, this.modelView, 0, this.vertexB, 0);
                Matrix.multiplyMV(this.objS3Vec, 0, this.modelView, 0, this.vertexC, 0);
                this.vertex1.set((double)this.objS1Vec[0], (double)this.objS1Vec[1], (double)this.objS1Vec[2]);
                this.vertex2.set((double)this.objS2Vec[0], (double)this.objS2Vec[1], (double)this.objS2Vec[2]);
                this.vertex3.set((double)this.objS3Vec[0], (double)this.objS3Vec[1], (double)this.objS3Vec[2]);
                GeometryHelpers.intersectRayWithSquare(this.cursor, ray, this.vertex1, this.vertex2, this.vertex3);
                // A z of -1 means the ray missed this segment.
                if(this.cursor.z != -1.0D) {
                    // With 3 columns (2 segments), a hit at local x 0.5 in segment 1 gives 1/2 +
                    // 0.5/2 = 0.75.
                    this.cursor.x = (double)i / (double)(count - 1) + this.cursor.x / (double)(count - 1);
                    break;
                }
            }
        }

        return this.cursor;
    }

    public float getResolution() {
        return this.resolution;
    }

    public View getView() {
        return this.view;
    }

    @Override
    public void init() {
        super.init();
        this.meshBuilder.set(true, false);
        this.mesh.setSharedTexture(this.texture);
        this.setMesh(this.mesh);
    }

    public void invalidateView() {
        this.viewDirty = true;
    }

    @Override
    public boolean isLookingAtObject(float[] view, Ray ray) {
        if(!this.isVisible() || view == null) {
            this.cursor.set(0.0D, 0.0D, -1.0D);
            return false;
        }

        this.getCursorPosition(view, ray);
        // A hit is any z of 0 or more; misses keep -1.
        return this.cursor.z >= 0.0D;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] perspective, @NonNull float[] matrix, int target) {
        super.onDraw(engine, view, perspective, matrix, target);
        if(this.viewDirty) {
            // Inflation happens only for a positive layout id with no view, so a view set directly
            // is kept.
            if(this.layoutId > 0 && this.view == null) {
                this.view = LayoutInflater.from(this.context.getResourcesManager().getContext()).inflate(this.layoutId, (ViewGroup)null);
                if(this.view != null && this.inflateListener != null) {
                    this.inflateListener.OnViewInflated(this.view);
                }
            }

            if(this.view != null && !this.capturing) {
                // Cleared before the thread starts, so a change during capture sets the flag again
                // and triggers another capture afterwards.
                this.viewDirty = false;
                this.capturing = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewControl.this.uploadViewInBackground();
                        } finally {
                            ViewControl.this.capturing = false;
                        }
                    }
                })).start();
            }
        }

    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setFixedSize(float fixedWidth, float fixedHeight) {
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
    }

    public void setLayoutId(@LayoutRes int layoutId) {
        if(this.layoutId != layoutId) {
            this.layoutId = layoutId;
            // Dropping the view makes the next dirty draw inflate the new layout.
            this.view = null;
            this.viewDirty = true;
        }

    }

    public void setOnInflateListener(ViewControl.OnViewInflateListener listener) {
        this.inflateListener = listener;
    }

    public void setOnRenderListener(ViewControl.OnRenderListener listener) {
        this.renderListener = listener;
    }

    public void setPressed(boolean pressed) {
        // Does not mark the view dirty, so the pressed look appears on the next capture.
        this.pressed = pressed;
    }

    public void setResolution(float resolution) {
        // Does not mark the view dirty, so it applies from the next capture on.
        this.resolution = resolution;
    }

    public void setSides(int sides) {
        // Values below 2 become 2; the size-changed flag makes the mesh rebuild with the new side
        // count.
        this.sides = Math.max(2, sides);
        this.setSizeChanged(true);
    }

    public void setView(View view) {
        this.view = view;
        this.viewDirty = true;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        float width = this.getWidth();
        float height = this.getHeight();
        if(width != 0.0F && height != 0.0F) {
            // The depth, angle and side count shape a surface made of several flat segments, with
            // its z pivot at the middle.
            this.meshBuilder.setSize(width, height, this.getDepth()).setPivotZ(0.5F).setAngle(this.angle).setSides(this.sides).buildRectangle();
        }

    }

    public interface OnRenderListener {
        void OnViewRendered(@NonNull ViewControl control);
    }

    public interface OnViewInflateListener {
        void OnViewInflated(@NonNull View view);
    }
}
