/*
 * Draws meshes with OpenGL ES 2.0. It picks a shader from the mesh's flag bits, points vertex
 * attributes into the mesh's buffer, binds its textures, sets u_MVP, u_Alpha and any custom
 * params, then issues the draw call and disables the arrays it enabled. Four built-in shaders are
 * built in create and released in destroy. Shader classes named by meshes with FLAG_CUSTOM_SHADER
 * are instantiated on first use and cached per class. create must precede drawMesh on the GL
 * thread. onNewFrame resets a per-frame draw counter, and onFinishFrame logs it when debug output
 * is on.
 */
package com.bravebex.basevr.framework.engine;

import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.HashMap;

public class GlEngine {
    /**
     * Mesh flag bits, combined with OR. Example: a textured, indexed mesh carries 0x1 | 0x8 = 9.
     */
    public static final int FLAG_NONE = 0x0;
    public static final int FLAG_TEXTURE = 0x1;
    public static final int FLAG_COLORS = 0x2;
    public static final int FLAG_CUSTOM_SHADER = 0x4;
    public static final int FLAG_INDICES = 0x8;

    /**
     * Values accepted by BaseShader.registerParam; they decide whether a custom name is looked up
     * as a uniform or an attribute.
     */
    public static final int PARAM_TYPE_UNIFORM = 0;
    public static final int PARAM_TYPE_ATTRIBUTE = 1;

    /**
     * Value-type codes carried by a ShaderParamItem, each mapped in applyCustomParams to one GL
     * call. V types read a float[] or int[] from an offset, VB types read a NIO buffer, and MV
     * types upload matrices.
     */
    public static final int PARAM_UNIFORM_1F = 0;
    public static final int PARAM_UNIFORM_1FV = 1;
    public static final int PARAM_UNIFORM_1FVB = 2;
    public static final int PARAM_UNIFORM_1I = 3;
    public static final int PARAM_UNIFORM_1IV = 4;
    public static final int PARAM_UNIFORM_1IVB = 5;
    public static final int PARAM_UNIFORM_2FV = 7;
    public static final int PARAM_UNIFORM_2FVB = 8;
    public static final int PARAM_UNIFORM_2IV = 10;
    public static final int PARAM_UNIFORM_2IVB = 11;
    public static final int PARAM_UNIFORM_3FV = 12;
    public static final int PARAM_UNIFORM_3FVB = 13;
    public static final int PARAM_UNIFORM_3IV = 14;
    public static final int PARAM_UNIFORM_3IVB = 15;
    public static final int PARAM_UNIFORM_4FV = 16;
    public static final int PARAM_UNIFORM_4FVB = 17;
    public static final int PARAM_UNIFORM_4IV = 18;
    public static final int PARAM_UNIFORM_4IVB = 19;
    public static final int PARAM_UNIFORM_2MV = 20;
    public static final int PARAM_UNIFORM_2MVB = 21;
    public static final int PARAM_UNIFORM_3MV = 22;
    public static final int PARAM_UNIFORM_3MVB = 23;
    public static final int PARAM_UNIFORM_4MV = 24;
    public static final int PARAM_UNIFORM_4MVB = 25;

    public static final int PARAM_ATTRIBUTE_1F = 26;
    public static final int PARAM_ATTRIBUTE_1FV = 27;
    public static final int PARAM_ATTRIBUTE_1FVB = 28;
    public static final int PARAM_ATTRIBUTE_2FV = 29;
    public static final int PARAM_ATTRIBUTE_2FVB = 30;
    public static final int PARAM_ATTRIBUTE_3FV = 31;
    public static final int PARAM_ATTRIBUTE_3FVB = 32;
    public static final int PARAM_ATTRIBUTE_4FV = 33;
    public static final int PARAM_ATTRIBUTE_4FVB = 34;

    private static final String TAG = "GlEngine";
    /**
     * Built-in shaders shared by every mesh that has no custom shader. Each is built once in
     * create.
     */
    private MultiTextureShader multiTextureShader = new MultiTextureShader();
    private TextureShader textureShader = new TextureShader();
    private ColorsShader colorsShader = new ColorsShader();
    private ColoredTextureShader coloredTextureShader = new ColoredTextureShader();
    private int meshesDrawn = 0;
    private boolean showDebugInfo = false;

    /**
     * One program per custom shader class, shared by all meshes that name that class.
     */
    private HashMap<Class<? extends BaseShader>, BaseShader> shaderCache = new HashMap<Class<? extends BaseShader>, BaseShader>();

    /**
     * Matches the bound shader's registered params to the mesh's items by name and uploads each
     * value with the call its type code selects. A param with location -1, or one that has no
     * item, is skipped. A value of the wrong Java type, such as a float[] under a VB code, throws
     * a ClassCastException that is logged, after which the loop moves on to the next param.
     */
    private void applyCustomParams(
            @Nullable ArrayList<ShaderParam> params,
            @Nullable HashMap<String, ShaderParamItem> paramItems
    ) {
        if (params == null || paramItems == null || params.isEmpty() || paramItems.isEmpty()) {
            return;
        }

        for (ShaderParam param : params) {
            final int loc = param.getLocation();
            if (loc < 0) {
                continue;
            }

            ShaderParamItem item = paramItems.get(param.getName());
            if (item == null) {
                continue;
            }

            try {
                switch (item.getType()) {
                    case PARAM_ATTRIBUTE_1F:
                        // Unboxing a null Float or Integer throws a NullPointerException, which
                        // the catch below logs.
                        GLES20.glVertexAttrib1f(loc, (Float)item.getValue());
                        break;
                    case PARAM_ATTRIBUTE_1FV:
                        GLES20.glVertexAttrib1fv(loc, (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_ATTRIBUTE_1FVB:
                        GLES20.glVertexAttrib1fv(loc, (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_ATTRIBUTE_2FV:
                        GLES20.glVertexAttrib2fv(loc, (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_ATTRIBUTE_2FVB:
                        GLES20.glVertexAttrib2fv(loc, (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_ATTRIBUTE_3FV:
                        GLES20.glVertexAttrib3fv(loc, (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_ATTRIBUTE_3FVB:
                        GLES20.glVertexAttrib3fv(loc, (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_ATTRIBUTE_4FV:
                        GLES20.glVertexAttrib4fv(loc, (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_ATTRIBUTE_4FVB:
                        GLES20.glVertexAttrib4fv(loc, (java.nio.FloatBuffer)item.getValue());
                        break;

                    case PARAM_UNIFORM_1F:
                        GLES20.glUniform1f(loc, (Float)item.getValue());
                        break;
                    case PARAM_UNIFORM_1FV:
                        // count is the number of uniform array elements to upload, read starting
                        // at getOffset in the array.
                        GLES20.glUniform1fv(loc, item.getCount(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_1FVB:
                        GLES20.glUniform1fv(loc, item.getCount(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_1I:
                        GLES20.glUniform1i(loc, (Integer)item.getValue());
                        break;
                    case PARAM_UNIFORM_1IV:
                        GLES20.glUniform1iv(loc, item.getCount(), (int[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_1IVB:
                        GLES20.glUniform1iv(loc, item.getCount(), (java.nio.IntBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_2FV:
                        GLES20.glUniform2fv(loc, item.getCount(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_2FVB:
                        GLES20.glUniform2fv(loc, item.getCount(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_2IV:
                        GLES20.glUniform2iv(loc, item.getCount(), (int[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_2IVB:
                        GLES20.glUniform2iv(loc, item.getCount(), (java.nio.IntBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_3FV:
                        GLES20.glUniform3fv(loc, item.getCount(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_3FVB:
                        GLES20.glUniform3fv(loc, item.getCount(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_3IV:
                        GLES20.glUniform3iv(loc, item.getCount(), (int[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_3IVB:
                        GLES20.glUniform3iv(loc, item.getCount(), (java.nio.IntBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_4FV:
                        GLES20.glUniform4fv(loc, item.getCount(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_4FVB:
                        GLES20.glUniform4fv(loc, item.getCount(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_4IV:
                        GLES20.glUniform4iv(loc, item.getCount(), (int[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_4IVB:
                        GLES20.glUniform4iv(loc, item.getCount(), (java.nio.IntBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_2MV:
                        // GLES 2.0 requires transpose to be false; true raises a GL error, not a
                        // Java exception.
                        GLES20.glUniformMatrix2fv(loc, item.getCount(), item.isTranspose(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_2MVB:
                        GLES20.glUniformMatrix2fv(loc, item.getCount(), item.isTranspose(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_3MV:
                        GLES20.glUniformMatrix3fv(loc, item.getCount(), item.isTranspose(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_3MVB:
                        GLES20.glUniformMatrix3fv(loc, item.getCount(), item.isTranspose(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    case PARAM_UNIFORM_4MV:
                        GLES20.glUniformMatrix4fv(loc, item.getCount(), item.isTranspose(), (float[])item.getValue(), item.getOffset());
                        break;
                    case PARAM_UNIFORM_4MVB:
                        GLES20.glUniformMatrix4fv(loc, item.getCount(), item.isTranspose(), (java.nio.FloatBuffer)item.getValue());
                        break;
                    // Unknown type codes are ignored.
                    default: break;
                }
            } catch (Exception e) {
                FdLog.e(TAG, param.getName() + " " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run with the GL context current and before any drawMesh. Until then every built-in
     * shader has shaderId -1, bind fails, and drawMesh returns without drawing.
     */
    public void create() {
        textureShader.build();
        multiTextureShader.build();

        colorsShader.build();
        coloredTextureShader.build();
    }

    /**
     * After this, built-in shaders stay unusable until create runs again. Custom shaders are
     * rebuilt on their next draw because the cache is emptied.
     */
    public void destroy() {
        coloredTextureShader.destroy();
        multiTextureShader.destroy();
        textureShader.destroy();
        colorsShader.destroy();
        for( BaseShader shader: shaderCache.values()) {
            shader.destroy();
        }
        shaderCache.clear();
    }

    /**
     * Skips meshes that are not ready. A mesh draws only if it gets a bound shader and, when
     * textured, its textures are ready. Positions, colors and UVs all come from buffer 0 with the
     * same stride, and indices come from buffer 1.
     */
    public void drawMesh(@NonNull float[] mvpMatrix, @NonNull Mesh mesh) {
        if (!mesh.isReady()) {
            return;
        }
        BaseShader currentShader = null;
        final int flags = mesh.getFlags();
        final boolean hasTexture = (flags & FLAG_TEXTURE) != 0;
        final boolean hasColors = (flags & FLAG_COLORS) != 0;
        final boolean hasCustomShader = (flags & FLAG_CUSTOM_SHADER) != 0;
        // A custom shader takes precedence over the texture and color flags. newInstance needs an
        // accessible no-argument constructor, and any failure is logged, after which the mesh is
        // not drawn.
        if(hasCustomShader) {
            Class shaderClass = mesh.getShaderClass();
            try {
                if(shaderClass != null) {
                    currentShader = shaderCache.get(shaderClass);
                    if (currentShader == null) {
                        currentShader = (BaseShader) shaderClass.newInstance();
                        currentShader.build();
                        // The shader is cached only after build returns, so an exception leaves
                        // nothing cached and the next draw tries again.
                        shaderCache.put(shaderClass, currentShader);
                    }
                }
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
            if(currentShader == null) {
                FdLog.e(TAG, "Can't create, find or build shader! " + shaderClass);
            }
        } else if (hasTexture && hasColors) {
            currentShader = coloredTextureShader;
        } else if (hasTexture) {
            // A UV size of 2 selects textureShader, and any other size, such as 3, selects
            // multiTextureShader.
            currentShader = mesh.getUvSize() == 2
                    ? textureShader
                    : multiTextureShader;
        } else if (hasColors) {
            currentShader = colorsShader;
        }
        // A mesh with no texture, color or custom-shader flag gets no shader and is not drawn.
        if (currentShader == null || !currentShader.bind()) {
            return;
        }

        // This check runs after bind, so an early return leaves the program in use.
        if (hasTexture && !mesh.isTexturesReady()) {
            return;
        }

        final boolean drawByIndices = (flags & FLAG_INDICES) != 0;

        // Подготавливаем позицию вершин
        final int attrPositionId = currentShader.getAttrPositionId();
        final int bufferStride = mesh.getBufferStride();

        // While an ARRAY_BUFFER is bound, the last argument of glVertexAttribPointer is a byte
        // offset into it rather than client memory.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getBuffer(0));

        GLES20.glEnableVertexAttribArray(attrPositionId);
        // Three floats per position; this attribute is enabled for every mesh.
        GLES20.glVertexAttribPointer(attrPositionId, 3, GLES20.GL_FLOAT, false, bufferStride, mesh.getVerticesPointer());


        // Подготавливаем цвета вершин
        int attrColorsId = -1;
        if (hasColors) {
            attrColorsId = currentShader.getAttrColorsId();
            GLES20.glEnableVertexAttribArray(attrColorsId);
            // Four floats per vertex color, read through the same stride as positions.
            GLES20.glVertexAttribPointer(attrColorsId, 4, GLES20.GL_FLOAT, false, bufferStride, mesh.getColorsPointer());
        }

        if (hasTexture) {
            final int uvCount = mesh.getUvCount();
            // UV sets the shader does not expose, such as index 4 or above or a name missing from
            // the source, get -1 and are skipped.
            for( int i = 0; i < uvCount; i++ ) {
                //Подготавливаем UV координаты
                final int attrUVId = currentShader.getAttrUVId(i);
                if(attrUVId < 0) {
                    continue;
                }
                GLES20.glEnableVertexAttribArray(attrUVId);
                GLES20.glVertexAttribPointer(attrUVId, mesh.getUvSize(), GLES20.GL_FLOAT, false, bufferStride, mesh.getUvPointer(i));
            }
            //Подготавливаем текстуру
            final int[] textureTypes = mesh.getTextureTypes();
            // Slot i goes to texture unit GL_TEXTURE0 + i and to sampler uniform i, using its
            // stored type as the bind target. A type of 0 or less leaves that unit untouched; for
            // example, types {GL_TEXTURE_2D, 0} bind only unit 0.
            for( int i = 0, textureCount = mesh.getTexturesCount(); i < textureCount; i++ ) {
                final int textureType = textureTypes[i];
                if( textureType <= 0 ) {
                    continue;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(textureType, mesh.getTextureId(i));

                //устанавливаем семплер
                GLES20.glUniform1i(currentShader.getUnifTextureId(i), i);
            }
        }

        // A single matrix, untransposed as GLES 2.0 requires. Alpha comes from the mesh, and
        // shaders that lack u_Alpha have location -1, which GL ignores.
        GLES20.glUniformMatrix4fv(currentShader.getUnifMVPId(), 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(currentShader.getUnifAlphaId(), mesh.getAlpha());

        // Runs after bind because glUniform calls write to the program currently in use.
        applyCustomParams(currentShader.getCustomParams(), mesh.getParams());

        if (drawByIndices) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getBuffer(1));
            // Indices are unsigned 16-bit values, so one indexed draw reaches at most 65536
            // vertices. getIndicesOffset is a byte offset into buffer 1, which is unbound right
            // after the draw.
            GLES20.glDrawElements(mesh.getDrawMode(), mesh.getIndicesCount(), GLES20.GL_UNSIGNED_SHORT, mesh.getIndicesOffset());
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            GLES20.glDrawArrays(mesh.getDrawMode(), 0, mesh.getVerticesCount());
        }

        // Unbinding and disabling the arrays keeps the next mesh, which may use another shader,
        // from inheriting attribute arrays that point into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        if (hasTexture) {
            final int uvCount = mesh.getUvCount();
            for( int i = 0; i < uvCount; i++) {
                final int attrUVId = currentShader.getAttrUVId(i);
                if( attrUVId >= 0 ) {
                    GLES20.glDisableVertexAttribArray(attrUVId);
                }
            }
        }
        // attrColorsId stays -1 unless the mesh has colors, so only the color array enabled above
        // is disabled.
        if (attrColorsId >= 0) {
            GLES20.glDisableVertexAttribArray(attrColorsId);
        }
        if (attrPositionId >= 0) {
            GLES20.glDisableVertexAttribArray(attrPositionId);
        }

        // Counts only meshes that reached a draw call.
        meshesDrawn++;
    }

    public void onFinishFrame() {
        if (showDebugInfo) {
            // Reports how many meshes were drawn since the last onNewFrame.
            FdLog.d(TAG, "debugMeshes: " + meshesDrawn);
        }
    }

    public void onNewFrame() {
        // Call at frame start so that onFinishFrame reports a per-frame count rather than a
        // running total.
        this.meshesDrawn = 0;
    }

    public void setShowDebugInfo(boolean showDebugInfo) {
        this.showDebugInfo = showDebugInfo;
    }
}
