package com.bravebex.basevr.framework.engine;

import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

/**
 * This class describes rendering mesh entity
 */
public class Mesh {
    public static final int BYTES_PER_SHORT = 2;
    public static final int BYTES_PER_FLOAT = 4;
    public static final int FLOATS_PER_VERTEX = 3;
    public static final int FLOATS_PER_COLOR = 4;
    public static final int FLOATS_PER_UV = 2;
    public static final int SHORTS_PER_INDEX = 2;

    /**
     * Mesh buffer types
     */
    public static final int BUFFER_TYPE_VERTICES = 0;
    public static final int BUFFER_TYPE_INDICES = 1;

    private String name = null;
    private float[] vertices = null;
    private short[] indices = null;
    private float[] colors = null;
    private float[][] uvs = null;
    private SharedTexture[] sharedTextures = null;
    private int texturesCount;
    private int textureTypes[];
    private int uvCount;
    private int uvSize;
    private int drawType;
    private int drawMode;
    private float alpha;
    private int[] buffers;
    private int verticesCount;
    private int indicesOffset;
    private int indicesCount;
    private int flags;
    private boolean verticesDirty;
    private boolean colorsDirty;
    private boolean uvDirty;
    private boolean indicesDirty;
    private boolean ready;
    private int[] uvPointers;
    private int colorsPointer;
    private int bufferStride;
    private Class<? extends BaseShader> shaderClass;
    private HashMap<String, ShaderParamItem> params;

    public Mesh() {
        vertices = null;
        indices = null;
        colors = null;
        uvs = null;
        uvCount = 0;
        uvSize = FLOATS_PER_UV;
        drawType = GLES20.GL_STATIC_DRAW;
        drawMode = GLES20.GL_TRIANGLE_STRIP;
        alpha = 1.0f;
        buffers = new int[]{0, 0};
        verticesCount = 0;
        indicesOffset = 0;
        indicesCount = 0;
        sharedTextures = null;
        // Slot 0 defaults to a 2D texture; the other three slots are untyped until set.
        textureTypes = new int[]{GLES20.GL_TEXTURE_2D, 0, 0, 0};
        texturesCount = 1;
        flags = 0;
        verticesDirty = false;
        colorsDirty = false;
        uvDirty = false;
        indicesDirty = false;
        ready = false;
        uvPointers = null;
        // -1 means the vertex buffer holds no colors.
        colorsPointer = -1;
        bufferStride = 0;
        params = null;
        shaderClass = null;
    }

    /**
     * Get mesh name
     *
     * @return Mesh name
     */
    public String getName() {
        return name;
    }

    /**
     * Get rectangle polygon vertices array
     *
     * @return Rectangle polygon vertices array
     */
    public float[] getVertices() {
        return vertices;
    }

    /**
     * Get vertices (triangles) indices array
     *
     * @return Vertices (triangles) indices array
     */
    public short[] getIndices() {
        return indices;
    }

    int getIndicesCount() {
        // A count of zero or less falls back to the whole indices array.
        return indicesCount > 0 ? indicesCount : (indices == null ? 0 : indices.length);
    }

    int getIndicesOffset() {
        // Negative offsets are treated as zero.
        return indicesOffset > 0 ? indicesOffset : 0;
    }

    /**
     * Get UV coordinates array
     *
     * @return UV coordinates array
     */
    public float[] getUV() {
        // Throws if no UV array was ever set.
        return uvs[0];
    }

    public float[] getUV(final int textureNumber) {
        return uvs[textureNumber];
    }

    /**
     * Get colors array
     *
     * @return Colors array
     */
    public float[] getColors() {
        return colors;
    }

    /**
     * Get the draw type (static/dynamic)
     *
     * @return Draw type
     */
    public int getDrawType() {
        return drawType;
    }

    /**
     * Get polygonal draw mode (GL_TRIANGLES, GL_TRIANGLE_STRIP, etc...)
     *
     * @return Polygonal draw mode
     */
    public int getDrawMode() {
        return drawMode;
    }

    /**
     * Get the mesh alpha value (0.0f - 1.0f)
     *
     * @return mesh alpha value
     */
    public float getAlpha() {
        return alpha;
    }

    public int getBuffer(int bufferType) {
        // An id of zero means no GL buffer exists for that type.
        return buffers[bufferType];
    }

    /**
     * Get mesh vertices count
     *
     * @return Mesh vertices count
     */
    public int getVerticesCount() {
        return verticesCount;
    }

    public int getVerticesPointer() {
        return 0;
    }

    /**
     * Get UV coordinates count for mesh
     *
     * @return UV coordinates count for mesh
     */
    public int getUvCount() {
        return uvCount;
    }

    /**
     * Get UV coordinates size for mesh (2D or 3D)
     *
     * @return UV coordinates size for mesh (2D or 3D)
     */
    public int getUvSize() {
        return uvSize;
    }

    public int getUvPointer() {
        // Returns 0 before update() has laid out any UV data.
        return uvPointers != null ? uvPointers[0] : 0;
    }

    public int getUvPointer(int index) {
        return uvPointers == null ? 0 : uvPointers[index];
    }

    public int getColorsPointer() {
        return colorsPointer;
    }

    public int getBufferStride() {
        return bufferStride;
    }

    /**
     * Get texture identifier
     *
     * @return Texture identifier
     */
    public int getTextureId() {
        return getTextureId(0);
    }

    public int getTextureId(int index) {
        SharedTexture sharedTexture = getSharedTexture(index);

        // -1 marks a slot with no shared texture.
        return sharedTexture != null ? sharedTexture.getTextureId() : -1;
    }

    public SharedTexture getSharedTexture() {
        return getSharedTexture(0);
    }

    public SharedTexture getSharedTexture(int index) {
        // Slots run 0 to 3; any other index, or no shared textures at all, gives null instead of
        // throwing.
        return sharedTextures != null && index >= 0 && index <= 3 ? sharedTextures[index] : null;
    }

    public int getTextureType() {
        return textureTypes[0];
    }

    public int getTextureType(int index) {
        return textureTypes[index];
    }

    public int getTexturesCount() {
        return texturesCount;
    }

    public int[] getTextureTypes() {
        return textureTypes;
    }

    /**
     * Is texture used for this mesh
     *
     * @return Is texture used for this mesh
     */
    public boolean hasTexture() {
        // Bit 0x01 is set by update() when any UV array exists.
        return (flags & 0x01) != 0;
    }

    public boolean isTextureWaiting() {
        return hasTexture() && !isTexturesReady();
    }

    public boolean isTexturesReady() {
        // A slot with no texture type counts as ready; a typed slot waits until its shared texture
        // reports an id of zero or more.
        return (textureTypes[0] <= 0 || getTextureId(0) >= 0)
                && (textureTypes[1] <= 0 || getTextureId(1) >= 0)
                && (textureTypes[2] <= 0 || getTextureId(2) >= 0)
                && (textureTypes[3] <= 0 || getTextureId(3) >= 0)
                ;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isReady() {
        return ready;
    }

    HashMap<String, ShaderParamItem> getParams() {
        return params;
    }

    public Class<? extends BaseShader> getShaderClass() {
        return shaderClass;
    }

    /**
     * Set mesh name
     *
     * @param name Mesh name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Set rectangle polygon vertices array.
     * Use values in format (0.5f, 0.5f, 0.5f), one vertex by group of three float items
     *
     * @param vertices Rectangle polygon vertices array
     */
    public void setVertices(final float[] vertices) {
        this.vertices = vertices;
        verticesDirty = true;
    }

    /**
     * Set mesh vertices (triangles) indices array.
     * Use values in format
     * 0, 3, 1, 2, 4
     * Semantic: (index0, index1, index2), (index2, index3, index4), etc.
     *
     * @param indices Mesh vertices (triangles) indices array
     */
    public void setIndices(final short[] indices) {
        this.indices = indices;
        indicesDirty = true;
    }

    /**
     * Stored in bytes, as the draw call expects; an offset of 5 indices becomes 10.
     */
    public void setIndicesOffset(final int offset) {
        indicesOffset = offset * BYTES_PER_SHORT;
    }

    public void setIndicesCount(final int indicesCount) {
        this.indicesCount = indicesCount;
    }

    /**
     * Set UV coordinates array.
     * Use values in format (0.5f, 0.5f), or (0.5f, 0.5f, 0.5f), one vertex by group of two or three float items
     *
     * @param uvs UV coordinates array
     */
    public void setUV(final float[] uvs) {
        if (this.uvs == null) {
            this.uvs = new float[4][];
        }
        this.uvs[0] = uvs;

        if (uvCount == 0) {
            uvCount = 1;
        }

        uvDirty = true;
    }

    /**
     * Slots run 0 to 3; a larger number throws. uvCount becomes the highest slot used plus one,
     * not the number of non-null slots.
     */
    public void setUV(final int textureNumber, final float[] uvs) {
        if (this.uvs == null) {
            this.uvs = new float[4][];
        }
        this.uvs[textureNumber] = uvs;

        if (textureNumber >= uvCount) {
            uvCount = textureNumber + 1;
        }

        uvDirty = true;
    }

    /**
     * Set UV coordinates size for mesh(2D or 3D)
     *
     * @param size UV coordinates size for mesh(2D or 3D)
     */
    public void setUvSize(final int size) {
        // Any size other than 3 falls back to 2.
        uvSize = size == 3 ? 3 : FLOATS_PER_UV;
    }

    /**
     * Set colors array.
     * Use values in format (1.0f, 0.5f, 0.5f, 0.5f), one vertex by group of four float items, RGBA
     *
     * @param colors Colors array
     */
    public void setColors(final float[] colors) {
        this.colors = colors;
        colorsDirty = true;
    }

    /**
     * Set the draw type (static/dynamic)
     * For more information about draw types refer to https://www.opengl.org
     * Default value is the GL_STATIC_DRAW
     *
     * @param drawType Draw type
     *                 See GLES20.GL_STATIC_DRAW, GLES20.GL_DYNAMIC_DRAW
     */
    public void setDrawType(final int drawType) {
        this.drawType = drawType;
    }

    /**
     * Set polygonal draw mode (GL_TRIANGLES, GL_TRIANGLE_STRIP, etc...)
     * For more information about draw modes refer to https://www.opengl.org
     * Default value is the GL_TRIANGLE_STRIP
     *
     * @param drawMode Polygonal draw mode
     *                 See GLES20.GL_TRIANGLES (recommended for mesh vertices (triangles) indices array),
     *                 GLES20.GL_TRIANGLE_STRIP (recommended for mesh vertices array)
     */
    public void setDrawMode(final int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Set the mesh alpha value (0.0f - 1.0f)
     *
     * @param alpha mesh alpha value
     */
    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }

    /**
     * Set texture type (GL_TEXTURE_2D, GL_TEXTURE_EXTERNAL_OES)
     *
     * @param textureType Texture type
     */
    public void setTextureType(final int textureType) {
        textureTypes[0] = textureType;
    }

    public void setTextureType(final int textureNumber, final int textureType) {
        textureTypes[textureNumber] = textureType;

        // texturesCount only grows; clearing a slot's type never lowers it.
        if (textureNumber >= texturesCount && textureType > 0) {
            texturesCount = textureNumber + 1;
        }
    }

    /**
     * Set the shared texture of the first texture slot
     *
     * @param sharedTexture Shared texture
     */
    public void setSharedTexture(@Nullable final SharedTexture sharedTexture) {
        setSharedTexture(0, sharedTexture);
    }

    public void setSharedTexture(final int textureNumber, @Nullable final SharedTexture sharedTexture) {
        if (sharedTextures == null) {
            sharedTextures = new SharedTexture[4];
        }

        sharedTextures[textureNumber] = sharedTexture;

        // Sets a default type only on an untyped slot, so an existing type such as an external
        // texture is kept. This also happens for a null texture, after which the slot waits for a
        // texture.
        if (textureTypes[textureNumber] <= 0) {
            setTextureType(textureNumber, GLES20.GL_TEXTURE_2D);
        }
    }

    /**
     * Delete the GL buffers of this mesh and reset its data
     */
    public void destroy() {
        // GL deletes must run on the thread that owns the GL context. Zeroed ids make a later
        // update() generate fresh buffers.
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i] > 0) {
                GLES20.glDeleteBuffers(1, buffers, i);
                buffers[i] = 0;
            }
        }

        // Texture types, shared textures, UV pointers, params and the shader class are kept.
        name = null;
        vertices = null;
        indices = null;
        colors = null;
        uvs = null;
        drawType = GLES20.GL_STATIC_DRAW;
        drawMode = GLES20.GL_TRIANGLE_STRIP;
        alpha = 1.0f;
        verticesCount = 0;
        indicesCount = 0;
        flags = 0;
        ready = false;
    }

    /**
     * Update mesh
     */
    public void update() {
        // Rebuilds GL buffers only for parts whose setters ran since the last call; with nothing
        // dirty, buffers, flags and ready stay unchanged.
        final boolean hasShader = shaderClass != null;

        // Flag bits: 0x01 texture coordinates, 0x02 colors, 0x04 custom shader, 0x08 indices
        int meshFlags = (flags & 0x0B) | (hasShader ? 0x04 : 0);
        boolean updated = false;

        if (indicesDirty) {
            ready = false;
            indicesDirty = false;
            meshFlags &= ~0x08;

            final boolean hasIndices = indices != null;

            if (hasIndices) {
                final ShortBuffer indicesBuffer = ByteBuffer.allocateDirect(
                        indices.length * BYTES_PER_SHORT).order(ByteOrder.nativeOrder()).asShortBuffer();

                // put() advances the position; rewinding lets glBufferData read from the first
                // index.
                indicesBuffer.put(indices).position(0);

                // An existing buffer id is reused, so repeated updates refill one GL buffer rather
                // than allocating new ones.
                if (buffers[BUFFER_TYPE_INDICES] <= 0) {
                    GLES20.glGenBuffers(1, buffers, BUFFER_TYPE_INDICES);
                }

                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_TYPE_INDICES]);
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indicesBuffer.capacity() * BYTES_PER_SHORT,
                        indicesBuffer, GLES20.GL_STATIC_DRAW);
                // Unbinding keeps later element draws from picking up this buffer by accident.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

                meshFlags |= 0x08;
            } else if (buffers[BUFFER_TYPE_INDICES] > 0) {
                GLES20.glDeleteBuffers(1, buffers, BUFFER_TYPE_INDICES);
                buffers[BUFFER_TYPE_INDICES] = 0;
            }

            updated = true;
        }

        final boolean dirty = verticesDirty || uvDirty || colorsDirty;

        if (dirty) {
            ready = false;

            verticesDirty = false;
            uvDirty = false;
            colorsDirty = false;

            final boolean hasTexture = uvs != null;
            final boolean hasColors = colors != null;

            meshFlags &= ~0x03;
            if (hasTexture) {
                meshFlags |= 0x01;
            }
            if (hasColors) {
                meshFlags |= 0x02;
            }

            final boolean hasVertices = vertices != null;

            if (hasVertices) {
                // Trailing floats beyond a multiple of three are ignored, e.g. 10 floats give 3
                // vertices.
                verticesCount = vertices.length / FLOATS_PER_VERTEX;
                if (buffers[BUFFER_TYPE_VERTICES] <= 0) {
                    GLES20.glGenBuffers(1, buffers, BUFFER_TYPE_VERTICES);
                }

                // This total sets the buffer capacity; every array must hold at least one group
                // per vertex, or the fill loop below throws.
                int buffersSize = vertices.length + (hasColors ? colors.length : 0);
                int offset = 0;

                // Layout per vertex is xyz, then uvSize floats for each non-null UV slot in slot
                // order, then RGBA.
                if (hasTexture) {
                    if (uvPointers == null) {
                        uvPointers = new int[]{-1, -1, -1, -1};
                    }

                    int i = 0;

                    for (float[] uvs : this.uvs) {
                        if (uvs != null) {
                            buffersSize += uvs.length;
                            // Byte offset of this slot inside one vertex; with two 2-float slots
                            // the first gets 12 and the second 20. Unused slots stay -1.
                            uvPointers[i] = (offset + FLOATS_PER_VERTEX) * BYTES_PER_FLOAT;
                            offset += uvSize;
                        }

                        i++;
                    }
                }

                final FloatBuffer buffer = ByteBuffer.allocateDirect(buffersSize * BYTES_PER_FLOAT)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                int vi = 0;
                int uvi = 0;
                int ci = 0;

                if (hasColors) {
                    // With two 2-float UV slots, colors start at (4 + 3) * 4 = 28 bytes.
                    colorsPointer = (offset + FLOATS_PER_VERTEX) * BYTES_PER_FLOAT;
                } else {
                    colorsPointer = -1;
                }

                // Bytes between consecutive vertices; two 2-float UV slots plus colors give (4 + 3
                // + 4) * 4 = 44.
                bufferStride = (offset + FLOATS_PER_VERTEX + (hasColors ? FLOATS_PER_COLOR : 0)) * BYTES_PER_FLOAT;

                for (int i = 0; i < verticesCount; i++) {
                    buffer.put(this.vertices[vi++]);
                    buffer.put(this.vertices[vi++]);
                    buffer.put(this.vertices[vi++]);

                    if (hasTexture) {
                        for (float[] uvs : this.uvs) {
                            if (uvs != null) {
                                // All UV slots are read at the same index, so each slot array must
                                // use the same uvSize per vertex.
                                buffer.put(uvs[uvi]);
                                buffer.put(uvs[uvi + 1]);
                                if (uvSize == 3) {
                                    buffer.put(uvs[uvi + 2]);
                                }
                            }
                        }

                        uvi += uvSize;
                    }

                    if (hasColors) {
                        buffer.put(this.colors[ci++]);
                        buffer.put(this.colors[ci++]);
                        buffer.put(this.colors[ci++]);
                        buffer.put(this.colors[ci++]);
                    }
                }

                // glBufferData reads from the current position, so the buffer must be rewound
                // after filling.
                buffer.position(0);

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_TYPE_VERTICES]);
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * BYTES_PER_FLOAT,
                        buffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            } else if (buffers[BUFFER_TYPE_VERTICES] > 0) {
                GLES20.glDeleteBuffers(1, buffers, BUFFER_TYPE_VERTICES);
                buffers[BUFFER_TYPE_VERTICES] = 0;
            }

            updated = true;
        }

        if (updated) {
            // Ready needs a vertex buffer, and an index buffer exactly when an indices array is
            // set.
            ready = (indices != null) == (buffers[BUFFER_TYPE_INDICES] > 0)
                    && buffers[BUFFER_TYPE_VERTICES] > 0;

            flags = meshFlags;
        }
    }

    public void setParam(@NonNull final String name, final int type, final int gridSize, final boolean normalized, final @NonNull Object object, final int count) {
        if (params == null) {
            params = new HashMap<>();
        } else {
            final ShaderParamItem currentParam = params.get(name);

            // An existing item is changed in place, so anything holding it sees the new values.
            if (currentParam != null) {
                currentParam.set(type, gridSize, normalized, object, count);

                return;
            }
        }

        params.put(name, new ShaderParamItem(type, gridSize, normalized, object, count));
    }

    public void setParam(@NonNull final String name, final int type, final int gridSize, @NonNull final Object object, final int count) {
        setParam(name, type, gridSize, true, object, count);
    }

    public void setParam(@NonNull final String name, final int type, @NonNull final Object object) {
        // Defaults: grid size 1, normalized, count 0.
        setParam(name, type, 1, true, object, 0);
    }

    public void setShader(@Nullable final Class<? extends BaseShader> shaderClass) {
        this.shaderClass = shaderClass;
    }
}
