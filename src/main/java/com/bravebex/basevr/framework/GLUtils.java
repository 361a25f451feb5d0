/*
 * Small OpenGL ES 2.0 helpers for creating texture names and uploading bitmaps, compiling shaders,
 * draining the GL error queue, and finding the shortest signed difference between two angles. The
 * GL calls act on the context that is current on the calling thread.
 */
package com.bravebex.basevr.framework;

import android.graphics.Bitmap;

import com.bravebex.basevr.utils.FdLog;

import java.util.Locale;

import static android.opengl.GLES20.*;
import static java.lang.Math.abs;

public class GLUtils {

    public static int generateTextureId() {
        final int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        return textures[0];
    }

    /**
     * Wraps to - from into [-π, π] by adding or subtracting 2π. From 3.0 to -3.0, the raw -6.0
     * becomes about 0.283.
     */
    public static float calcDelta(final float from, final float to) {
        float delta = to - from;
        while (delta < -3.1415927f) {
            delta += 2.f * 3.1415927f;
        }
        while (delta > 3.1415927f) {
            delta -= 2.f * 3.1415927f;
        }

        return delta;
    }

    /**
     * Applies a dead zone of threshold / 2 on each side of zero. With threshold 0.2, a delta of
     * 0.3 gives 0.2, and any delta within ±0.1 gives 0.
     */
    public static float calcDelta(final float from, final float to, final double threshold) {
        final float delta = calcDelta(from, to);
        final float sign = (delta >= 0) ? 1.0f: -1.0f;
        final float d = abs(delta) - (float) (threshold / 2.0);
        return (d > 0) ? sign * d: 0.0f;
    }

    /**
     * On failure it logs the source and the GL info log, deletes the shader and throws, so any
     * returned value is a compiled shader id.
     */
    public static int loadGLShader(final int type, final String code) {
        int shader = glCreateShader(type);
        glShaderSource(shader, code);
        glCompileShader(shader);
        // Get the compilation status.
        final int[] compileStatus = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            FdLog.w("GLUtils", "Error compiling shader: " + code + ", message: " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            shader = 0;
        }
        if (shader == 0) {
            throw new RuntimeException("Error creating shader \"" + code + "\"");
        }
        return shader;
    }


    public static void printGlErrors(final String s) {
        int error;
        // glGetError reports one recorded error per call, so the loop runs until GL_NO_ERROR.
        while ((error = glGetError()) != GL_NO_ERROR) {
            FdLog.d("GLUtils", String.format(Locale.ENGLISH, "%s: glError %d", s, error));
        }
    }

    /**
     * Leaves the new texture bound to GL_TEXTURE_2D, with nearest filtering and edge clamping.
     */
    public static int setTextureImage(final Bitmap bitmap) {
        final int textureId = generateTextureId();
        glBindTexture(GL_TEXTURE_2D, textureId);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        return textureId;
    }

}
