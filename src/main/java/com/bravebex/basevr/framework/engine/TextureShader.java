/*
 * Supplies the GLSL source pair for textured drawing: the vertex stage transforms a_Position by
 * u_MVP and forwards a_UV, and the fragment stage samples u_Texture and scales only its alpha by
 * u_Alpha.
 */
package com.bravebex.basevr.framework.engine;

public class TextureShader extends BaseShader {

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
               "uniform float u_Alpha;\n" +
               "uniform sampler2D u_Texture;\n" +
               "varying vec2 texCoord;\n" +
               "void main() {\n" +
               "   vec4 color = texture2D(u_Texture, texCoord);\n" +
               "   gl_FragColor = vec4(color.rgb, u_Alpha*color.a);\n" +
               "}";
    }

    @Override
    protected String getVertexShader() {
        // texCoord must keep the same name and type as in the fragment shader so the UV links
        // across stages.
        return " uniform mat4 u_MVP;\n" +
               "attribute vec4 a_Position;\n" +
               "attribute vec2 a_UV;\n" +
               "varying vec2 texCoord;\n" +
               "void main() {\n" +
               "    texCoord = a_UV;\n" +
               "    gl_Position = u_MVP * a_Position;\n" +
               "}";
    }
}
