/*
 * Shader for meshes that have both a texture and per-vertex colors. GlEngine picks it when
 * FLAG_TEXTURE and FLAG_COLORS are both set.
 */
package com.bravebex.basevr.framework.engine;

public class ColoredTextureShader extends BaseShader {
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform float u_Alpha;\n" +
                "uniform sampler2D u_Texture;\n" +
                "varying vec2 texCoord;\n" +
                "varying vec4 tint;\n" +
                "void main() {\n" +
                "   vec4 color = texture2D(u_Texture, texCoord);\n" +
                "   gl_FragColor = vec4(color.rgb*tint.rgb, u_Alpha*color.a*tint.a);\n" +
                "}";
    }

    @Override
    protected String getVertexShader() {
        return " uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec4 a_Colors;\n" +
                "attribute vec2 a_UV;\n" +
                "varying vec2 texCoord;\n" +
                "varying vec4 tint;\n" +
                "void main() {\n" +
                "    tint = a_Colors;\n" +
                "    texCoord = a_UV;\n" +
                "    gl_Position = u_MVP * a_Position;\n" +
                "}";
    }
}
