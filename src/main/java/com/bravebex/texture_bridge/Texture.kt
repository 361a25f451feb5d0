/*
 * Shared OpenGL ES 2.0 helpers: a full-screen quad given as positions, texture coordinates and
 * index order, an identity matrix, and functions to create, delete and error-check textures. The
 * create function generates one texture, sets nearest minification and linear magnification with
 * edge clamping, and can allocate empty RGBA or depth storage of the given size before returning
 * the id. It needs a current GL context on the calling thread.
 */
package com.bravebex.texture_bridge

import android.graphics.Point
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log

object Texture {
    val TAG = Texture::class.java.simpleName

    val COORDS_PER_VERTEX = 3
    /**
     * Byte stride of one vertex: 3 floats times 4 bytes gives 12.
     */
    val vertexStride = COORDS_PER_VERTEX * 4

    val squareCoords = floatArrayOf(
        -1.0f, 1.0f, 0.0f, // top left
        -1.0f, -1.0f, 0.0f, // bottom left
        1.0f, -1.0f, 0.0f, // bottom right
        1.0f, 1.0f, 0.0f
    ) // top right

    /**
     * Top-left is (0,0) and bottom-left is (0,1), so v grows downward while the position y shrinks
     * from 1 to -1.
     */
    val uvs = floatArrayOf(
        0f, 0f, // top left
        0f, 1f, // bottom left
        1f, 1f,  // bottom right
        1f, 0f //top right
    )

    /**
     * Two triangles, (0,1,2) and (0,2,3), cover the four quad corners.
     */
    val drawOrder =
        shortArrayOf(0, 1, 2, 0, 2, 3) // order to draw vertices
    val identityMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    fun create(textureType: Int, size: Point? = null, depth: Boolean = false): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        val id = textures[0]
        GLES20.glBindTexture(textureType, id)
        checkGlError("glBind")

        GLES20.glTexParameterf(
            textureType, GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST.toFloat()
        )
        GLES20.glTexParameterf(
            textureType, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )

        if (size != null) {
            if (depth) {
                GLES20.glTexImage2D(
                    textureType,
                    0,
                    GLES20.GL_DEPTH_COMPONENT,
                    size.x,
                    size.y,
                    0,
                    GLES20.GL_DEPTH_COMPONENT,
                    GLES20.GL_UNSIGNED_SHORT,
                    null
                )
            } else {
                GLES20.glTexImage2D(
                    textureType,
                    0,
                    GLES20.GL_RGBA,
                    size.x,
                    size.y,
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    null
                )
            }
        }

        // Only 2D textures are unbound afterwards; any other type stays bound to its target.
        if (textureType == GLES20.GL_TEXTURE_2D) {
            GLES20.glBindTexture(textureType, 0)
        }

        return id
    }

    fun destroy(textureId: Int): Int {
        val textures = intArrayOf(textureId)
        GLES20.glDeleteTextures(1, textures, 0)
        // Always returns 0, the GL name meaning no texture.
        return 0
    }

    /**
     * Reads the pending GL error, logs it with op as a label, and throws a RuntimeException for
     * any value other than GL_NO_ERROR.
     */
    fun checkGlError(op: String) {
        val error: Int = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "$op: glError $error")
            throw RuntimeException("$op: glError $error")
        }
    }
}
