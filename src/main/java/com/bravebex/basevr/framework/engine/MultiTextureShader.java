/*
 * Supplies GLSL source for a shader that picks one of four textures for each fragment. The vertex
 * stage passes a three-component UV through unchanged; the fragment stage uses its third component
 * to choose the sampler, then scales the sampled alpha by u_Alpha.
 */
package com.bravebex.basevr.framework.engine;

public class MultiTextureShader extends BaseShader {
    @Override
    protected String getFragmentShader() {
        // Thresholds: z above 2 reads u_Texture4, above 1 reads u_Texture3, above 0 reads
        // u_Texture2, and anything else reads u_Texture. For example, z 1.5 selects u_Texture3.
        return "precision mediump float;\n" +
                "uniform float u_Alpha;\n" +
                "uniform sampler2D u_Texture;\n" +
                "uniform sampler2D u_Texture2;\n" +
                "uniform sampler2D u_Texture3;\n" +
                "uniform sampler2D u_Texture4;\n" +
                "varying vec3 texCoord;\n" +
                "void main() {\n"+
                "   vec4 color;\n" +
                "  if(texCoord.z>2.0) color = texture2D(u_Texture4, texCoord.xy);\n" +
                "  else if(texCoord.z>1.0) color = texture2D(u_Texture3, texCoord.xy);\n" +
                "  else if(texCoord.z>0.0) color = texture2D(u_Texture2, texCoord.xy);\n" +
                "  else color = texture2D(u_Texture, texCoord.xy);\n" +
                "   gl_FragColor = vec4(color.rgb, u_Alpha*color.a);\n"+
                "}";
    }

    @Override
    protected String getVertexShader() {
        // a_UV is a vec3, so UV data for this shader needs three floats per vertex, not the two
        // that MeshBuilder writes.
        return " uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec3 a_UV;\n" +
                "varying vec3 texCoord;\n" +
                "void main() {\n"+
                "    texCoord = a_UV;\n" +
                "    gl_Position = u_MVP * a_Position;\n"+
                "}";
    }
}
