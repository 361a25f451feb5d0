/*
 * Supplies GLSL source for drawing an external OES image texture. Positions are transformed by
 * u_MVP, the two-component UV is passed through, and the fragment stage samples a
 * samplerExternalOES and multiplies its alpha by u_Alpha.
 */
package com.bravebex.basevr.framework.engine;

public class TextureOESShader extends BaseShader {
    @Override
    protected String getFragmentShader() {
        // The extension directive has to come before the other shader code for samplerExternalOES
        // to be available.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform float u_Alpha;\n" +
                "uniform samplerExternalOES u_Texture;\n" +
                "varying vec2 texCoord;\n" +
                "void main() {\n"+
                "   vec4 color = texture2D(u_Texture, texCoord);\n" +
                "   gl_FragColor = vec4(color.rgb, u_Alpha*color.a);\n"+
                "}";
    }

    @Override
    protected String getVertexShader() {
        return " uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_UV;\n" +
                "varying vec2 texCoord;\n" +
                "void main() {\n"+
                "    texCoord = a_UV;\n" +
                "    gl_Position = u_MVP * a_Position;\n"+
                "}";
    }
}
