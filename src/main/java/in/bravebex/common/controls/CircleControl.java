/*
 * Draws a filled ellipse inscribed in the control's width×height box as a triangle fan, in one
 * solid colour. Its alpha is the effective alpha at draw time. The colour passes straight from
 * u_Tint to the fragment. hitTest adds a circle test on top of the base projection test, so the
 * corners of the box do not count as hits.
 */
package in.bravebex.common.controls;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CircleControl extends Control {
    private int tintLocation;
    private int positionLocation;
    private int mvpLocation;

    private FloatBuffer vertexBuffer;
    /**
     * RGB defaults set here and replaced by setColor; slot 3 is overwritten with the effective
     * alpha on each draw.
     */
    private float[] color = new float[] { 0, 0.3398f, 0.9023f, 1 };

    public CircleControl() {
        super();
        tintLocation = -1;
        positionLocation = -1;
        mvpLocation = -1;
        vertexBuffer = null;
    }

    @Override
    public void init2() {
        super.init2();

        final String vertexShader =
                "uniform mat4 u_MVP;\n"
                        + "uniform mat4 u_MVMatrix;\n"
                        + "uniform vec3 u_LightPos;\n"
                        + "uniform vec4 u_Tint;\n"
                        + "attribute vec4 a_Position;\n"
                        + "attribute vec3 a_Normal;\n"
                        + "varying vec4 v_Color;\n"
                        + "void main() {\n"
                        + "    vec3 modelViewVertex = vec3(u_MVMatrix * a_Position);\n"
                        + "    vec3 modelViewNormal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n"
                        + "    float distance = length(u_LightPos - modelViewVertex);\n"
                        + "    vec3 lightVector = normalize(u_LightPos - modelViewVertex);\n"
                        + "    float diffuse = max(dot(modelViewNormal, lightVector), 0.5   );\n"
                        + "    diffuse = diffuse * (1.0 / (1.0 + (0.00001 * distance * distance)));\n"
                        + "    v_Color = u_Tint;\n"
                        + "    gl_Position = u_MVP * a_Position;\n"
                        + "}";

        final String fragmentShader =
                "precision mediump float;\n"
                        + "varying vec4 v_Color;\n"
                        + "void main() {\n"
                        + "   gl_FragColor = v_Color;\n"
                        + "}";

        initShaders(vertexShader, fragmentShader);

        mvpLocation = GLES20.glGetUniformLocation(programId, "u_MVP");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        tintLocation = GLES20.glGetUniformLocation(programId, "u_Tint");

        // Geometry depends on width and height, so size must be set before init2 or followed by
        // another buildGeometry call.
        buildGeometry();
    }

    @Override
    public void buildGeometry() {
        // Triangle fan: center point followed by 100 points on the ellipse
        float vertices[] = new float[(1 + 100) * 3];
        float rx = width/2;
        float ry = height/2;
        float cx = width/2;
        float cy = height/2;
        int offset = 0;
        vertices[offset++] = cx;
        vertices[offset++] = cy;
        vertices[offset++] = 0;
        for (int i = 0; i < 100; ++i) {
            // i runs 0..99 over 99 steps, so the first and last rim points both sit at angle 0 and
            // 2π and close the fan. For width 2 and height 1, rx = 1 and ry = 0.5 about centre (1,
            // 0.5), touching every edge of the box.
            double angle = (double)i / 99 * 2 * Math.PI;
            vertices[offset++] = (float) (rx * Math.cos(angle)) + cx;
            vertices[offset++] = (float) (Math.sin(angle) * ry) + cy;
            vertices[offset++] = 0;
        }
        // The vertex count is fixed at 101, so the buffer keeps its 303-float size across
        // rebuilds.
        if (vertexBuffer == null)
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        else
            ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
    }

    /**
     * True when (x, y) lies within radius 0.5 of (0.5, 0.5), the circle inscribed in the unit
     * square. For (0.9, 0.9) the squared distance is 0.32, above 0.25, so that point misses.
     */
    private static boolean isInsideCircle(double x, double y) {
        double nx = 0.5 -x;
        double ny = 0.5 -y;
        return nx*nx + ny*ny <= 0.5*0.5;

    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public  void release() {
        super.release();

    }

    public void setColor(float r, float g, float b) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
    }

    @Override
    public void draw(float[] view, float[] headView, float[] perspective) {
        // The early exit tests the raw alpha, while the colour below uses the effective alpha that
        // includes the parent's factor.
        if (!visible || alpha < 0.01f|| programId == -1)
            return;

        super.draw(view, headView, perspective);

        // Set the active program
        GLES20.glUseProgram(programId);

        GLUtils.checkGlError("glUseProgram");

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLUtils.checkGlError("mPositionParam");

        // Build the ModelView and ModelViewProjection matrices
        // for calculating object position.
        Matrix.multiplyMM(modelViewMatrix, 0, view, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, perspective, 0, modelViewMatrix, 0);


        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        color[3] = getEffectiveAlpha();
        GLES20.glUniform4fv(tintLocation, 1, color, 0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Draw the triangles
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexBuffer.capacity()/3);
        GLUtils.checkGlError("drawing rectangle");
    }

    @Override
    public boolean hitTest(float[] hmdviewMatrix) {
        if (!isTouchable() || !visible || hmdviewMatrix == null)
            return false;
        // Rebuilds the matrix first, so a hit test right after a move sees the new transform even
        // before the next draw.
        if (dirty)
            updateMatrix();
        Vector3d sc = projectToScreen(hmdviewMatrix);
        return sc.z >= 0 && isInsideCircle(sc.x , sc.y );
    }
}
