/*
 * Draws a glowing frame around a rectangle: a mesh rectangle sized to the control is shaded by
 * GlowingShader, whose fragment program leaves the interior transparent and draws a colour band
 * along the edges. Border, padding and colour are stored as mesh parameters, uploaded in init and
 * again whenever a setter changes them, and updateSize rebuilds the rectangle and uploads the new
 * size so the shader's edge tests match the geometry.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.engine.BaseShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class GlowingControl extends MeshControl {
    /**
     * The shader draws a band of width border minus padding; the defaults give 2.25 - 0.1 = 2.15
     * in the same units as width and height.
     */
    private float border = 2.25f;
    private float padding = 0.1f;
    /**
     * RGB in 0..1; the shader replaces a colour with any channel at or below 0.05 by white.
     */
    private float[] color = new float[] {1f, 1f, 1f};
    /**
     * The builder writes geometry into this mesh, which becomes the control's mesh in init.
     */
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    private void uploadColor(float[] floats) {
        mesh.setParam("u_Color", 12, floats);
    }

    private void uploadScreenPadding(float floatValue) {
        mesh.setParam("u_ScreenPadding", 0, Float.valueOf(floatValue));
    }

    @Override
    public void dismiss() {
        mesh.setSharedTexture(null);
        super.dismiss();
    }

    public float getBorder() {
        return border;
    }

    /**
     * Shader and all uniforms are set on the mesh before setMesh hands it to the base class.
     */
    @Override
    public void init() {
        super.init();
        meshBuilder.set(false, false);
        mesh.setShader(GlowingShader.class);
        uploadColor(color);
        uploadBorder(border);
        uploadScreenPadding(padding);
        setMesh(mesh);
    }

    public void setBorder(float border) {
        if (this.border != border) {
            this.border = border;
            uploadBorder(border);
        }
    }

    /**
     * Sets the border too; the band width is border minus padding, so setPadding(2.25f, 0.25f)
     * gives a band of 2.0.
     */
    public void setPadding(float border, float padding) {
        setBorder(border);
        if (this.padding != padding) {
            this.padding = padding;
            uploadScreenPadding(padding);
        }
    }

    /**
     * The rectangle is rebuilt and u_Size uploaded together; the shader compares positions with
     * u_Size, so the two must describe the same size.
     */
    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder
            .setSize(getWidth(), getHeight())
            .buildRectangle();
        uploadSize(new float[] {getWidth(), getHeight()});
    }

    private void uploadBorder(float border) {
        mesh.setParam("u_Border", 0, Float.valueOf(border));
    }

    private void uploadSize(@NonNull float[] size) {
        mesh.setParam("u_Size", 7, 1, size, 0);
    }

    /**
     * Declares the four uniforms that GlowingControl uploads through mesh.setParam.
     */
    public static class GlowingShader extends BaseShader {
        public GlowingShader() {
            super();
            registerParam("u_Size", 0);
            registerParam("u_Color", 0);
            registerParam("u_Border", 0);
            registerParam("u_ScreenPadding", 0);
        }

        /**
         * Fragment positions more than bloomBorder from every edge are transparent. Corners fade
         * with distance from the inner corner point, and edges fade linearly from full colour at
         * the inner line to transparent at the outer edge; e.g. width 10, bloomBorder 2.15, x = 9
         * on the right edge gives (10 - 9) / 2.15 ≈ 0.47 of the colour. The fragment colour always
         * has alpha 0.7.
         */
        @Override
        protected String getFragmentShader() {
            return ""
                + "precision mediump float;\n"
                + "uniform vec2 u_Size;\n"
                + "varying vec2 v_CurrentPosition;\n"
                + "uniform vec3 u_Color;\n"
                + "uniform float u_Border;\n"
                + "uniform float u_ScreenPadding;\n"
                + "\n"
                + "void main() {\n"
                + "    vec4 black = vec4(0.0, 0.0, 0.0, 0.0);\n"
                + "    vec4 color;\n"
                + "    if (u_Color.r > 0.05 && u_Color.g > 0.05 && u_Color.b > 0.05) {\n"
                + "        color = vec4(u_Color, 0.7);\n"
                + "    } else {\n"
                + "        color = vec4(1.0, 1.0, 1.0, 0.7);\n"
                + "    }\n"
                + "    float bloomBorder = u_Border - u_ScreenPadding;\n"
                + "    if (v_CurrentPosition.x > bloomBorder && v_CurrentPosition.x < (u_Size.x - bloomBorder) && v_CurrentPosition.y > bloomBorder && v_CurrentPosition.y < (u_Size.y - bloomBorder)) {\n"
                + "        gl_FragColor = black;\n"
                + "        return;\n"
                + "    }\n"
                + "    if (v_CurrentPosition.x > (u_Size.x - bloomBorder)) {\n"
                + "     if (v_CurrentPosition.y > (u_Size.y - bloomBorder)) {\n"
                + "         float currRadius = length(v_CurrentPosition - (u_Size - bloomBorder));\n"
                + "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n"
                + "     } else if (v_CurrentPosition.y < bloomBorder){\n"
                + "         float currRadius = length(vec2( v_CurrentPosition.x - (u_Size.x - bloomBorder), bloomBorder - v_CurrentPosition.y));\n"
                + "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n"
                + "     } else {\n"
                + "        gl_FragColor = mix(black, color, (u_Size.x - v_CurrentPosition.x) / bloomBorder);\n"
                + "     }\n"
                + "    } else if(v_CurrentPosition.x < bloomBorder) {"
                + "      if (v_CurrentPosition.y > (u_Size.y - bloomBorder)) {"
                + "           float currRadius = length(vec2(bloomBorder - v_CurrentPosition.x, v_CurrentPosition.y - (u_Size.y - bloomBorder)));\n"
                + "           gl_FragColor = mix(color, black, currRadius / bloomBorder);\n"
                + "      } else if (v_CurrentPosition.y < bloomBorder) {\n"
                + "         float currRadius = length(bloomBorder - v_CurrentPosition);\n"
                + "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n"
                + "      } else {\n"
                + "        gl_FragColor = mix(black, color, v_CurrentPosition.x / bloomBorder);\n"
                + "      }\n"
                + "    } else if (v_CurrentPosition.y < bloomBorder) {\n"
                + "        gl_FragColor = mix(black, color, v_CurrentPosition.y / bloomBorder);\n"
                + "    } else {\n"
                + "        gl_FragColor = mix(black, color, (u_Size.y - abs(v_CurrentPosition.y)) / bloomBorder);\n"
                + "    }"
                + "}"
            ;
        }

        /**
         * Passes the untransformed vertex x and y on as v_CurrentPosition, so the fragment tests
         * work in the mesh's own units, not screen pixels.
         */
        @Override
        protected String getVertexShader() {
            return ""
                + "uniform mat4 u_MVP;\n"
                + "attribute vec4 a_Position;\n"
                + "varying vec2 v_CurrentPosition;\n"
                + "void main() {\n"
                + "    v_CurrentPosition = a_Position.xy;"
                + "    gl_Position = u_MVP * a_Position;\n"
                + "}"
            ;
        }
    }

}
