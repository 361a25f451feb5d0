/*
 * Draws a solid-colour rectangle. init configures a MeshBuilder with the current colour and
 * attaches its mesh; updateSize rebuilds the rectangle at the current width and height. The colour
 * lives in one array that the setters modify in place. A rebuild is triggered through
 * invalidateSize only when a component actually changes.
 */
package com.bravebex.basevr.controls;

import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class RectangleControl extends MeshControl {
    /**
     * Red, green, blue and alpha as floats, starting at an opaque blue.
     */
    private float[] color = new float[]{
            0.0f,
            0.3398f,
            0.9023f,
            1.0f
    };
    private Mesh rectangleMesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(rectangleMesh);

    @Override
    public void init() {
        super.init();
        meshBuilder
                .set(false, false)
                .setColor(color);
        setMesh(rectangleMesh);
    }

    public void setColor(final float r, final float g, final float b) {
        // Three-component calls are always fully opaque.
        setColor(r, g, b, 1);
    }

    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder
                .setSize(getWidth(), getHeight())
                .buildRectangle();
    }

    public void setColor(final float r, final float g, final float b, final float a) {
        // Compares each component separately so that setting an identical colour causes no
        // rebuild.
        boolean changed = false;
        if (color[0] != r) {
            color[0] = r;
            changed = true;
        }
        if (color[1] != g) {
            color[1] = g;
            changed = true;
        }
        if (color[2] != b) {
            color[2] = b;
            changed = true;
        }
        if (color[3] != a) {
            color[3] = a;
            changed = true;
        }
        if (changed) {
            meshBuilder.setColor(color);
            invalidateSize();
        }
    }

    /**
     * Reads components 2, 1, 0 and 3 of the packed int as red, green, blue and alpha.
     */
    public void setColor(int color) {
        setColor(Utilities.getColorComponent(color, 2), Utilities.getColorComponent(color, 1), Utilities.getColorComponent(color, 0), Utilities.getColorComponent(color, 3));
    }
}
