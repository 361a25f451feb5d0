/*
 * Draws a rectangular glow: a width-by-height quad whose fragment shader leaves the interior fully
 * transparent and fades a band along each edge from the glow colour at its inner side to
 * transparent at the outer edge, with radial fades at the corners. The band width is border minus
 * screenPadding, and setSize and setBloom widen the quad by border so the glow has room around the
 * requested size. init compiles the program and builds the geometry; draw sends the size, colour
 * and band values as uniforms each frame.
 */
package in.bravebex.common.controls;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;

import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlowingControl extends Control {
    private int positionHandle = -1;
    private int mvpHandle = -1;

    private int sizeHandle = -1;
    private int colorHandle = -1;
    private int borderHandle = -1;
    private int screenPaddingHandle = -1;
    /**
     * Band width in shader units is border - screenPadding, so 2.25 - 1 = 1.25 by default.
     */
    private float border = 2.25f;
    private float screenPadding = 1f;

    /**
     * RGB glow colour; the shader uses white instead when any channel is at or below 0.05, and
     * draws either one at alpha 0.7.
     */
    private float[] color = new float[]{1.0f, 1.0f, 1.0f};
    
    private FloatBuffer vertexBuffer = null;
    
    @Override
    public void init() {
        super.init();

        // Passes object-space x and y to the fragment shader, so its edge tests use the same units
        // as width and height.
        final String vertexShader =
                "uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "varying vec2 v_CurrentPosition;\n" +

                "void main() {\n" +
                "    v_CurrentPosition = a_Position.xy;" +
                "    gl_Position = u_MVP * a_Position;\n" +
                "}";

        // Fragments more than bloomBorder from every edge become transparent black. Along a side
        // the colour fades linearly from full at the inner edge of the band to black at the outer
        // edge, e.g. with bloomBorder 1.25 and width 100, a fragment at x 99.375 on the right gets
        // half the colour. In the four corner squares the fade uses distance from the band's inner
        // corner and reaches black at distance bloomBorder.
        final String fragmentShader =
                "precision highp float;\n" +

                "uniform vec2 u_Size;\n" +
                "varying vec2 v_CurrentPosition;\n" +
                "uniform vec3 u_Color;\n" +
                "uniform float u_Border;\n" +
                "uniform float u_ScreenPadding;\n" +
                "\n" +

                "void main() {\n" +
                "    vec4 black = vec4(0.0, 0.0, 0.0, 0.0);\n" +

                "    vec4 color;\n" +
                "    if (u_Color.r > 0.05 && u_Color.g > 0.05 && u_Color.b > 0.05) {\n" +
                "        color = vec4(u_Color, 0.7);\n" +
                "    } else {\n" +
                "        color = vec4(1.0, 1.0, 1.0, 0.7);\n" +
                "    }\n" +
                "    float bloomBorder = u_Border - u_ScreenPadding;\n" +
                "    if (v_CurrentPosition.x > bloomBorder && v_CurrentPosition.x < " +
                "(u_Size.x - bloomBorder) && v_CurrentPosition.y > bloomBorder && " +
                "v_CurrentPosition.y < (u_Size.y - bloomBorder)) {\n" +
                "        gl_FragColor = black;\n" +
                "        return;\n" +
                "    }\n" +
                "    if (v_CurrentPosition.x > (u_Size.x - bloomBorder)) {\n" +
                 "     if (v_CurrentPosition.y > (u_Size.y - bloomBorder)) {\n" +
                 "         float currRadius = length(v_CurrentPosition - (u_Size - bloomBorder));\n" +
                 "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                 "     } else if (v_CurrentPosition.y < bloomBorder){\n" +
                 "         float currRadius = length(vec2( v_CurrentPosition.x - (u_Size.x - bloomBorder), bloomBorder - v_CurrentPosition.y));\n" +
                 "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                 "     } else {\n" +
                 "        gl_FragColor = mix(black, color, (u_Size.x - v_CurrentPosition.x) / bloomBorder);\n" +
                 "     }\n" +
                 "    } else if(v_CurrentPosition.x < bloomBorder) {" +
                 "      if (v_CurrentPosition.y > (u_Size.y - bloomBorder)) {" +
                 "           float currRadius = length(vec2(bloomBorder - v_CurrentPosition.x, v_CurrentPosition.y - (u_Size.y - bloomBorder)));\n" +
                 "           gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                 "      } else if (v_CurrentPosition.y < bloomBorder) {\n" +
                 "         float currRadius = length(bloomBorder - v_CurrentPosition);\n" +
                 "         gl_FragColor = mix(color, black, currRadius / bloomBorder);\n" +
                 "      } else {\n" +
                 "        gl_FragColor = mix(black, color, v_CurrentPosition.x / bloomBorder);\n" +
                 "      }\n" +
                 "    } else if (v_CurrentPosition.y < bloomBorder) {\n" +
                 "        gl_FragColor = mix(black, color, v_CurrentPosition.y / bloomBorder);\n" +
                 "    } else {\n" +
                 "        gl_FragColor = mix(black, color, (u_Size.y - abs(v_CurrentPosition.y)) / bloomBorder);\n" +
                 "    }" +
                 "}";

        initShaders(vertexShader, fragmentShader);

        mvpHandle = glGetUniformLocation(programId, "u_MVP");
        positionHandle = glGetAttribLocation(programId, "a_Position");

        sizeHandle = glGetUniformLocation(programId, "u_Size");
        colorHandle = glGetUniformLocation(programId, "u_Color");
        borderHandle = glGetUniformLocation(programId, "u_Border");
        screenPaddingHandle = glGetUniformLocation(programId, "u_ScreenPadding");

        buildGeometry();
    }
    
    @Override
    public void buildGeometry() {
        // Vertices span 0 to width and 0 to height, the same range the shader compares
        // v_CurrentPosition against u_Size.
        final float[] vertices = new float[] {
                0f, 0f, 0f,
                width, 0f, 0f,
                0f, height, 0f,
                width, height, 0f
        };

        // Always 12 floats, so the buffer made on the first build is large enough for later
        // rebuilds.
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer
                    .allocateDirect(vertices.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }

        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void draw(final float[] viewMatrix, final float[] rectangleMatrix, final float[] projectionMatrix)
    {
        // Skips drawing when hidden, nearly transparent, or before init has created a program.
        if (!visible || alpha < 0.01f || programId == -1) {
            return;
        }

        super.draw(viewMatrix, rectangleMatrix, projectionMatrix);

        // Add program to OpenGL environment
        glUseProgram(programId);
        GLUtils.checkGlError("glUseProgram");

        // Enable a handle to the triangle vertices
        glEnableVertexAttribArray(positionHandle);
        GLUtils.checkGlError("mPositionParam");

        // Calculate the projection and view transformation
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

        // Prepare data
        glUniform2fv(sizeHandle, 1, new float[]{width, height}, 0);

        // Colour, band width and padding are sent every frame, so a setBloom change shows on the
        // next draw without rebuilding geometry.
        glUniform3fv(colorHandle, 1, color, 0);
        glUniform1f(borderHandle, border);
        glUniform1f(screenPaddingHandle, screenPadding);

        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 0, vertexBuffer);
        // Set the ModelViewProjection matrix in the shader.
        glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);


        // Blending lets the transparent interior and the faded band show what lies behind.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);

        glActiveTexture(GL_TEXTURE0);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        GLUtils.checkGlError("drawing rectangle");
    }

    @Override
    public void update(final long currentTime) {
        super.update(currentTime);
    }

    @Override
    public void setSize(float width, float height) {
        // The quad grows by border in each dimension: setSize(100, 50) with the default 2.25 gives
        // 102.25 by 52.25.
        super.setSize(width + border, height + border);
    }

    public void setBloom(float border, float screenPadding) {
        this.border = border;
        this.screenPadding = screenPadding;
        // Adds the new border to the current width and height, which already include any border
        // added by setSize: a width of 102.25 with border 3 becomes 105.25.
        super.setSize(width + this.border, height + this.border);
    }

    @Override
    public boolean isOpaque()
    {
        return true;
    }
}
