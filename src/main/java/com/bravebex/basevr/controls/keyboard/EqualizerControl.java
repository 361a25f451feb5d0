/*
 * Draws a quad that shows one region of a shared texture inside a central disc and another region
 * outside it, with the disc's size driven by a power level. setSprites supplies two sprites on the
 * same texture, and updateSize feeds their vertices and UVs to the mesh. setPowerValue scales each
 * level against the largest level seen so far and writes the result to the u_Value uniform.
 * EqualizerShader compares u_Value against each fragment's distance from the quad center.
 */
package com.bravebex.basevr.controls.keyboard;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.MeshControl;
import com.bravebex.basevr.framework.engine.BaseShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.utils.FdLog;

public class EqualizerControl extends MeshControl {
    private static final String TAG = "EqualizerControl";
    private Mesh mesh;

    private Sprite sprite = null;
    private Sprite secondarySprite = null;

    private float shaderValue = 0.f;
    /**
     * Running maximum used to normalise power levels; it starts at 10 and only grows, so levels
     * below 10 never reach the full value.
     */
    private float maxPowerValue = 10.f;

    public EqualizerControl() {
        this.mesh = new Mesh();
    }

    private void updateShaderValue(float shaderValue) {
        mesh.setParam("u_Value", 0, shaderValue);
    }

    @Override
    public void dismiss() {
        // Detaches the texture and drops both sprites before the base teardown runs.
        mesh.setSharedTexture(null);

        sprite = null;
        secondarySprite = null;

        super.dismiss();
    }

    @Override
    public void init() {
        super.init();

        mesh.setShader(EqualizerShader.class);
        // UV set 0 is the full unit square, the space in which the fragment shader measures
        // distance from the center.
        mesh.setUV(0, new float[]{ 0, 0, 1, 0, 0, 1, 1, 1});

        setMesh(mesh);

        // Pushes the current level, including one set before init, so the uniform holds a value
        // from the start.
        updateShaderValue(shaderValue);
    }

    public void setPowerValue(float value) {
        maxPowerValue = Math.max(maxPowerValue, value);
        // Maps the level into 0.2..1.0. With max 10 and value 5 it gives 0.5*0.8+0.2 = 0.6. Value
        // 20 first raises the max to 20 and gives 1.0. Value -10 gives -0.6, which clamps to 0.
        shaderValue = Math.max(0.f, Math.min(1.f, (value / maxPowerValue) * .8f + .2f));
        updateShaderValue(shaderValue);
    }

    public void setSprites(Sprite sprite, Sprite secondarySprite) {
        // Both sprites must use the same texture because the shader samples a single u_Texture;
        // otherwise the call is logged and ignored, keeping any earlier sprites.
        if(sprite == null || secondarySprite == null || !sprite.equalsTexture(secondarySprite)) {
            FdLog.e(TAG, "Sprites is null or SharedTextures is not equals!");
            return;
        }
        this.sprite = new Sprite(sprite);
        this.secondarySprite = new Sprite(secondarySprite);

        mesh.setSharedTexture(this.sprite.getSharedTexture());

        invalidateSize();
    }

    @Override
    public void updateSize() {
        super.updateSize();

        if(sprite != null && secondarySprite != null) {
            final float sizeX = getWidth();
            final float sizeY = getHeight();

            sprite.setSize(sizeX, sizeY);
            secondarySprite.setSize(sizeX, sizeY);

            mesh.setVertices(sprite.getVertices());
            // UV sets 1 and 2 carry the two sprite regions the fragment shader chooses between.
            mesh.setUV(1, sprite.getUV());
            mesh.setUV(2, secondarySprite.getUV());
        }
    }

    public static class EqualizerShader extends BaseShader {
        @Override
        protected String getVertexShader() {
            final String vs = ""
                    + "uniform mat4 u_MVP;\n"
                    + "attribute vec4 a_Position;\n"
                    + "attribute vec2 a_UV;\n"
                    + "attribute vec2 a_UV2;\n"
                    + "attribute vec2 a_UV3;\n"
                    + "varying vec2 texCoord;\n"
                    + "varying vec2 texCoord1;\n"
                    + "varying vec2 texCoord2;\n"
                    + "void main() {\n"
                    + "    texCoord = a_UV;\n"
                    + "    texCoord1 = a_UV2;\n"
                    + "    texCoord2 = a_UV3;\n"
                    + "    gl_Position = u_MVP * a_Position;\n"
                    + "}";
            return vs;
        }

        @Override
        protected String getFragmentShader() {
            // Fragments farther than u_Value/2 from the quad center in UV set 0 sample the first
            // sprite, and nearer ones sample the second. At u_Value 0.6 the second sprite fills a
            // disc of radius 0.3. Even at 1.0 the corners, about 0.71 away, keep the first.
            final String fs = ""
                    + "precision mediump float;\n"
                    + "uniform float u_Value;\n"
                    + "uniform sampler2D u_Texture;\n"
                    + "varying vec2 texCoord;\n"
                    + "varying vec2 texCoord1;\n"
                    + "varying vec2 texCoord2;\n"
                    + "void main() {\n"
                    + "   gl_FragColor = texture2D(u_Texture, (distance(vec2(0.5, 0.5), texCoord) * 2.0 > u_Value)?texCoord1:texCoord2);\n"
                    + "}";
            return fs;
        }

        public EqualizerShader() {
            // Registers u_Value at slot 0, the index updateShaderValue writes to.
            registerParam("u_Value", 0);
        }
    }
}
