/*
 * Draws a curved band: a strip of vertical quads whose bottom and top edges follow a circular arc
 * in the XZ plane, height units tall, filled with one flat tint. init compiles the shaders, looks
 * up their handles and calls buildGeometry, which fills the vertices array and the direct buffer
 * that draw hands to OpenGL as a triangle strip. projectToScreen reads the same vertices array,
 * tests each transformed segment with GeometryHelpers.intersectQuad, and turns a hit into a
 * position along the whole arc. setArcAngle, setRadius and setPivot only store values, so the
 * shape changes the next time buildGeometry runs.
 */
package in.bravebex.common.controls;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.framework.GeometryHelpers;
import in.bravebex.common.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CurvedRectangleControl extends Control
{
    private int positionHandle = -1;
    private int tintHandle = -1;
    private int mvpHandle = -1;

    private FloatBuffer vertexBuffer = null;

    /**
     * Total sweep of the arc in radians; it also scales startAngle when buildGeometry picks the
     * first angle.
     */
    private double arcAngle = Math.PI;
    private float radius = 10;
    /**
     * Fraction of arcAngle by which the start of the arc is rotated, taken from the horizontal
     * pivot in setPivot.
     */
    private double startAngle = 0;
    /**
     * Number of columns along the arc; the strip has twice this many vertices, and it must be at
     * least 2 for angleStep to be finite.
     */
    private int segmentCount = 20;
    /**
     * For each column, a bottom vertex (x, 0, z) followed by a top vertex (x, height, z); kept
     * after building because projectToScreen reads it.
     */
    private float[] vertices = null;
    /**
     * Reused hit result, so every call to projectToScreen returns this same object and overwrites
     * what the previous call returned.
     */
    private Vector3d hit = new Vector3d();
    /**
     * RGBA tint; its alpha slot is overwritten with the effective alpha in each draw that gets
     * past the early return.
     */
    private float[] color = new float[] { 0.0f, 0.3398f, 0.9023f, 1.0f };


    @Override
    public void init()
    {
        super.init();

        // The colour written to v_Color is u_Tint alone, so the whole strip is drawn in one flat
        // colour.
        final String vertexShader =
            "uniform mat4 u_MVP;\n" +
            "uniform mat4 u_MVMatrix;\n" +
            "uniform vec3 u_LightPos;\n" +
            "uniform vec4 u_Tint;\n" +

            "attribute vec4 a_Position;\n" +
            "attribute vec3 a_Normal;\n" +
            "varying vec4 v_Color;\n" +

            "void main() {\n" +
            "    vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);\n" +
            "    vec3 modelViewNormal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n" +
            "    float distance = length(u_LightPos - modelViewVertex);\n" +
            "    vec3 lightVector = normalize(u_LightPos - modelViewVertex);\n" +
            "    float diffuse = max(dot(modelViewNormal, lightVector), 0.5   );\n" +
            "    diffuse = diffuse * (1.0 / (1.0 + (0.00001 * distance * distance)));\n" +
            "    v_Color = u_Tint;\n" +
            "    gl_Position = u_MVP * a_Position;\n" +
            "}";

        final String fragmentShader =
            "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +

            "void main() {\n" +
                "   gl_FragColor = v_Color;\n" +
            "}";

        initShaders(vertexShader, fragmentShader);

        mvpHandle = glGetUniformLocation(programId, "u_MVP");
        positionHandle = glGetAttribLocation(programId, "a_Position");
        tintHandle = glGetUniformLocation(programId, "u_Tint");

        buildGeometry();
    }

    @Override
    public void buildGeometry()
    {
        vertices = new float[segmentCount * 6];

        final float rad = radius;
        // Angles start at a quarter turn plus the pivot offset and then decrease, so with
        // startAngle 0, the default arcAngle of PI and radius 10, the first column sits at x 0, z
        // 10, the last at x 0, z -10, and the arc passes x 10, z 0 halfway.
        double curAngle = Math.PI / 2 + (arcAngle * startAngle);
        // Dividing by segmentCount - 1 puts the last column exactly at the end of the arc: with 20
        // columns and an arc of PI, each step is PI / 19.
        final double angleStep = arcAngle / (double)(segmentCount - 1);

        for(int index = 0;index < segmentCount;index++) {
            final int position = index * 6;
            // Bottom and top share x and z, so each column is a vertical edge, and consecutive
            // bottom/top pairs form the triangle strip that draw submits.
            vertices[position + 0] = vertices[position + 3] = (float)(Math.cos(curAngle) * rad);
            vertices[position + 1] = 0;
            vertices[position + 2] = vertices[position + 5] = (float)(Math.sin(curAngle) * rad);
            vertices[position + 4] = height;
            curAngle -= angleStep;
        }

        // The buffer is sized on the first build only; reusing it works because segmentCount never
        // changes, so the vertex count stays the same.
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer
                    .allocateDirect(vertices.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        } else {
            vertexBuffer.clear();
        }

        vertexBuffer.put(vertices);
        // Rewind so glVertexAttribPointer reads from the first float.
        vertexBuffer.position(0);
    }

    @Override
    public boolean isOpaque()
    {
        return true;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setPivot(final float pivotX, final float pivotY) {
        // The horizontal pivot shifts the start of the arc instead of the position.
        super.setPivot(0f, pivotY);
        // Stored only; once buildGeometry runs again the start moves by pivotX * arcAngle, e.g.
        // 0.5 with an arc of PI starts at PI instead of PI / 2.
        startAngle = pivotX;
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

        // Prepare the rectangle coordinate data
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 0, vertexBuffer);

        // Set the ModelViewProjection matrix in the shader.
        glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        // The tint follows the control's effective alpha, and blending is enabled so values below
        // 1 let what is behind show through.
        color[3] = getEffectiveAlpha();
        glUniform4fv(tintHandle, 1, color, 0);

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glEnable(GL_BLEND);

        // Draw the rectangle.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, segmentCount * 2);

        GLUtils.checkGlError("drawing rectangle");
    }


    public void setArcAngle(final double arcAngle) {
        this.arcAngle = arcAngle;
    }

    @Override
    public Vector3d projectToScreen(final float[] viewMatrix) {
        // A z of -1 marks no hit; it stays in place unless intersectQuad reports a hit for some
        // segment.
        hit.set(0, 0, -1);
        final Vector3d result = hit;

        final Vector3d tempV1 = new Vector3d();
        final Vector3d tempV2 = new Vector3d();
        final Vector3d tempV3 = new Vector3d();

        // Uses the same modelViewMatrix field as draw, recomputed here so it matches the given
        // view matrix.
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);

        // Segment i is the quad with its corner at bottom vertex i, one edge to bottom vertex i +
        // 1 and the other up to top vertex i; the first segment hit wins, and vertices must
        // already be built by init.
        for(int i = 0;i < segmentCount - 1;i++) {
            float[] origin = { vertices[i * 6 + 0], vertices[i * 6 + 1], vertices[i * 6 + 2], 1.0f };
            float[] px = { vertices[(i + 1) * 6 + 0], vertices[(i + 1) * 6 + 1], vertices[(i + 1) * 6 + 2], 1.0f };
            float[] py = { vertices[i * 6 + 3], vertices[i * 6 + 4], vertices[i * 6 + 5], 1.0f };

            Matrix.multiplyMV(transformedOrigin, 0, modelViewMatrix, 0, origin, 0);
            Matrix.multiplyMV(transformedX, 0, modelViewMatrix, 0, px, 0);
            Matrix.multiplyMV(transformedY, 0, modelViewMatrix, 0, py, 0);

            tempV1.set(transformedOrigin[0], transformedOrigin[1], transformedOrigin[2]);
            tempV2.set(transformedX[0], transformedX[1], transformedX[2]);
            tempV3.set(transformedY[0], transformedY[1], transformedY[2]);
            GeometryHelpers.intersectQuad(result, zAxis, this.origin, tempV1, tempV2, tempV3);
            // On a hit, result.x is taken as the position within segment i and rescaled, e.g. with
            // 20 columns a hit at 0.5 inside segment 4 becomes (4 + 0.5) / 19, about 0.237.
            if(result.z != -1) {
                // Map the hit inside this segment to a position along the whole arc.
                result.x = (((double)(i) / (segmentCount - 1.0)) + (result.x / (segmentCount - 1.0)));
                return result;
            }
        }

        // No segment was hit, so result still has z -1.
        return result;
    }

    /**
     * Takes effect on the next buildGeometry, like setArcAngle.
     */
    public void setRadius(final float radius) {
        this.radius = radius;
    }
}
