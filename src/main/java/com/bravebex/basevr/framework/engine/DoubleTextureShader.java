/*
 * Draws a left-to-right wipe between two textures, driven by the u_Progress uniform. The
 * constructor registers u_Progress before build so that build finds its location, and a mesh sets
 * its value through params keyed by PROGRESS_PARAM.
 */
package com.bravebex.basevr.framework.engine;

public class DoubleTextureShader extends BaseShader {
    public static final String PROGRESS_PARAM = "u_Progress";

    public DoubleTextureShader() {
        super();
        registerParam(PROGRESS_PARAM, GlEngine.PARAM_TYPE_UNIFORM);
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform float u_Alpha;\n" +
                "uniform sampler2D u_Texture, u_Texture2;\n" +
                "uniform float "+PROGRESS_PARAM+";\n" +
                "varying vec2 texCoord;\n" +
                "void main() {\n" +
                "   vec4 color;\n" +
                "   if(texCoord.x >= "+PROGRESS_PARAM+")\n" +
                "       color = texture2D(u_Texture, texCoord);\n" +
                "   else\n" +
                "       color = texture2D(u_Texture2, texCoord);\n" +
                "   gl_FragColor = vec4(color.rgb, u_Alpha*color.a);\n" +
                "}";
    }

    @Override
    protected String getVertexShader() {
        return "uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_UV;\n" +
                "varying vec2 texCoord;\n" +
                "void main() {\n" +
                "    texCoord = a_UV;\n" +
                "    gl_Position = u_MVP * a_Position;\n" +
                "}";
    }
}
