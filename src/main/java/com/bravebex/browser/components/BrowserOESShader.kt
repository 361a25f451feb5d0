/*
 * Supplies a GLSL program pair that draws an external OES texture onto a mesh: the vertex stage
 * transforms each position by u_MVP and forwards its UV, and the fragment stage samples the
 * texture at that UV and scales its alpha by u_Alpha.
 */
package com.bravebex.browser.components

import com.bravebex.basevr.framework.engine.BaseShader

class BrowserOESShader : BaseShader() {
    override fun getVertexShader(): String {
        //language=GLSL
        return """ 
                 uniform mat4 u_MVP;
                attribute vec4 a_Position;
                attribute vec2 a_UV;
                varying vec2 texCoord;
                void main() {
                    texCoord = a_UV;
                    gl_Position = u_MVP * a_Position;
                }
            """.trimIndent()
    }

    /**
     * Texels are read as bgra, which swaps red and blue; a texel with alpha exactly 0 is replaced
     * by opaque white before u_Alpha applies, so with u_Alpha 0.5 it draws as half-transparent
     * white.
     */
    override fun getFragmentShader(): String {
        //language=GLSL
        return """ 
                #extension GL_OES_EGL_image_external : require
                precision mediump float;
                uniform float u_Alpha;
                uniform samplerExternalOES u_Texture;
                varying vec2 texCoord;
                void main() {
                   vec4 color = texture2D(u_Texture, texCoord).bgra;
                   if(color.a==0.0)color = vec4(1.0, 1.0, 1.0, 1.0);
                   gl_FragColor = vec4(color.rgb, u_Alpha*color.a);
                }
            """.trimIndent()
    }
}
