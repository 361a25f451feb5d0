/*
 * Untextured shader that passes each vertex's a_Colors to the fragment stage and scales its alpha
 * by u_Alpha.
 */
package com.bravebex.basevr.framework.engine;

public class ColorsShader extends BaseShader {
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform float u_Alpha;\n" +
                "varying vec4 color;\n" +
                "void main() {\n" +
                "   gl_FragColor = vec4(color.rgb, u_Alpha*color.a);\n" +
                "}";
    }

    @Override
    protected String getVertexShader() {
        // Declares no a_UV or u_Texture, so those locations resolve to -1 after build.
        return " uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec4 a_Colors;\n" +
                "varying vec4 color;\n" +
                "void main() {\n" +
                "    color = a_Colors;\n" +
                "    gl_Position = u_MVP * a_Position;\n" +
                "}";
    }
}
