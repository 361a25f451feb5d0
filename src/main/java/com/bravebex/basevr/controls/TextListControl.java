/*
 * Draws a list of strings side by side into one bitmap, each at a pixel height of the control's
 * height times resolution, and shows them as a strip of quads. Setting texts or colours marks them
 * as changed. The next visible onUpdate renders on a new thread, which also records each text's
 * pixel width and then invalidates the size. updateSize places one quad per text, centred in equal
 * slots, and maps it onto that text's part of the bitmap.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.Mesh;

public class TextListControl extends MeshControl {
    private Paint paint = null;
    private Mesh mesh = new Mesh();
    private String[] texts = null;
    private Rect[] textBounds = null;
    private SharedTexture texture = null;
    private boolean textsChanged = false;
    /**
     * Pixels per unit of height; the text size in pixels equals the bitmap height.
     */
    private float resolution = 25.0f;
    private int textColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;

    public TextListControl() {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        texture = new SharedTexture();
    }

    /**
     * Null entries are replaced with "" in the caller's own array. Each text's advance is taken as
     * its bounds' right edge, and the bitmap width is the sum of these edges.
     */
    private void checkVisibility(){
        if (texts == null){
            return;
        }
        textBounds = new Rect[texts.length];
        final int h = (int) (getHeight() * resolution);
        paint.setTextSize(h);
        paint.setColor(textColor);
        int width = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] == null) {
                texts[i] = "";
            }
            textBounds[i] = new Rect();
            paint.getTextBounds(texts[i], 0, texts[i].length(), textBounds[i]);
            width += textBounds[i].right;
        }

        int localW = width;
        int localH = h;
        // If every text is empty the width is 0, so Bitmap.createBitmap throws; renderTextsSafely
        // catches this.
        Bitmap bitmap = Bitmap.createBitmap(localW, localH, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        int overallWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            float textHeight = paint.descent() - paint.ascent();
            // Centres the font's ascent-to-descent box vertically. For example, a 25-pixel bitmap
            // and a 29-pixel box give -2, and the baseline lands at -2 minus the ascent.
            float halfSpace = (localH - textHeight) / 2;
            canvas.drawText(texts[i], overallWidth, halfSpace - paint.ascent(), paint);
            overallWidth += textBounds[i].right;
        }
        texture.setBitmap(bitmap, true);
    }

    /**
     * invalidateSize follows the render so that updateSize sees the new textBounds, without which
     * it clears the mesh.
     */
    private void renderTextsSafely(){
        try{
            checkVisibility();
            invalidateSize();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void init() {
        super.init();
        setMesh(mesh);
    }

    @Override
    public void onUpdate(long time) {
        super.onUpdate(time);
        // Unlike Tabs, there is no in-progress guard, so each change seen by a visible update
        // starts its own render thread.
        if (textsChanged && isVisible()) {
            textsChanged = false;
            new Thread(()-> renderTextsSafely()).start();
        }

    }

    public void setBackgroundColor(int backgroundColor) {
        // A new colour renders the texts again.
        this.backgroundColor = backgroundColor;
        textsChanged = true;
    }

    public void setResolution(float resolution) {
        if (this.resolution == resolution){
            return;
        }
        this.resolution = resolution;
        invalidateSize();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textsChanged = true;
    }

    public void setTexts(String[] texts) {
        // The check is by reference, so changing the same array and passing it again does not
        // re-render.
        if (this.texts == texts){
            return;
        }
        this.texts = texts;
        textsChanged = true;
    }

    @Override
    public void updateSize() {
        super.updateSize();
        float w = getWidth();
        float h = getHeight();
        if ((texts != null) && (textBounds != null) && (textBounds.length > 0) && (w > 0) && (h > 0)) {
            mesh.setSharedTexture(texture);
            // Each text gets an equal slot of width w/n, and x starts at the first slot's centre.
            float itemW = w / textBounds.length;
            float[] vertices = new float[4 * 3 * textBounds.length];
            float[] uv = new float[4 * 2 * textBounds.length];
            // Four indices per quad plus two joining indices between each pair of neighbouring
            // quads.
            short[] indices = new short[(4 * textBounds.length) + (2 * (textBounds.length - 1))];
            float x = itemW / 2;
            int verticesCounter = 0;
            int uvCounter = 0;
            int indicesCounter = 0;
            float u0 = 0;
            int px = 0;
            int globalIndex = 0;
            for (int i = 0; i < textBounds.length; i++) {
                // The quad is as wide as the text's pixel width divided by resolution, so the text
                // keeps its proportions whatever the slot width.
                float size = (float)textBounds[i].right / resolution;
                float x0 = x - size / 2;
                float x1 = x + size / 2;
                vertices[verticesCounter++] = x0;
                vertices[verticesCounter++] = 0;
                vertices[verticesCounter++] = 0;

                vertices[verticesCounter++] = x0;
                vertices[verticesCounter++] = h;
                vertices[verticesCounter++] = 0;

                vertices[verticesCounter++] = x1;
                vertices[verticesCounter++] = 0;
                vertices[verticesCounter++] = 0;

                vertices[verticesCounter++] = x1;
                vertices[verticesCounter++] = h;
                vertices[verticesCounter++] = 0;

                // px is the pixel start of this text in the bitmap. With widths 40 and 60, the
                // second quad spans u from 40 to 100 over texture.getWidth().
                float u1 = ((float)textBounds[i].right + (float)px) / (float)texture.getWidth();

                uv[uvCounter++] = u0;
                uv[uvCounter++] = 0;
                uv[uvCounter++] = u0;
                uv[uvCounter++] = 1;

                uv[uvCounter++] = u1;
                uv[uvCounter++] = 0;
                uv[uvCounter++] = u1;
                uv[uvCounter++] = 1;

                // degenerate triangles join the quads into one strip
                if(indicesCounter > 0){
                    // For two texts, this gives the strip 0,1,2,3,3,4,4,5,6,7.
                    indices[indicesCounter++] = (short)(globalIndex - 1);
                    indices[indicesCounter++] = (short)globalIndex;
                }

                for (int j = 0; j < 4; j++, globalIndex++) {
                    indices[indicesCounter++] = (short)globalIndex;
                }

                u0 = u1;
                x += itemW;
                px += textBounds[i].right;
            }
            mesh.setUV(uv);
            mesh.setIndices(indices);
            mesh.setVertices(vertices);
        }else{
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
        }
    }
}
