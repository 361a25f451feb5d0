/*
 * Base for an OpenGL ES 2.0 program whose subclasses supply the vertex and fragment source. build
 * creates and links the program, then looks up the locations of a fixed set of attribute and
 * uniform names, plus any names added through registerParam. Every location stays -1 until build
 * runs, and it is also -1 for any name the shader source does not declare. registerParam has to
 * run before build, for example in a subclass constructor, because custom locations are only
 * resolved inside build. bind succeeds only once shaderId holds a program.
 */
package com.bravebex.basevr.framework.engine;

import android.opengl.GLES20;
import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.GLUtils;

import java.util.ArrayList;

public abstract class BaseShader {
    /**
     * -1 means not built or already destroyed; bind refuses to use the program in that case.
     */
    protected int shaderId = -1;
    protected int attrPositionId = -1;
    /**
     * Slot i holds the location of the i-th UV set or texture sampler. Slot 0 uses the unsuffixed
     * name and slots 1 to 3 use the suffixes 2 to 4.
     */
    protected int[] attrUVId = {-1, -1, -1, -1};
    protected int[] unifTextureId = {-1, -1, -1, -1};
    protected int attrColorsId = -1;
    protected int unifMVPId = -1;
    protected int unifAlphaId = -1;
    /**
     * Stays null until the first registerParam call; GlEngine reads the list back through
     * getCustomParams for every draw.
     */
    private ArrayList<ShaderParam> customParams = null;

    public boolean bind() {
        boolean result = false;
        if (shaderId >= 0) {
            GLES20.glUseProgram(shaderId);
            result = true;
        }
        return result;
    }

    public void build() {
        shaderId = GLES20.glCreateProgram();

        final String vertexShader = getVertexShader();
        final String fragmentShader = getFragmentShader();

        final int vertexShaderId = GLUtils.loadGLShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragmentShaderId = GLUtils.loadGLShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        GLES20.glAttachShader(shaderId, vertexShaderId);
        GLES20.glAttachShader(shaderId, fragmentShaderId);

        GLES20.glLinkProgram(shaderId);

        //Получаем указатели на атрибуты вершинного шейдера
        attrUVId[0] = GLES20.glGetAttribLocation(shaderId, "a_UV");
        attrUVId[1] = GLES20.glGetAttribLocation(shaderId, "a_UV2");
        attrUVId[2] = GLES20.glGetAttribLocation(shaderId, "a_UV3");
        attrUVId[3] = GLES20.glGetAttribLocation(shaderId, "a_UV4");
        attrPositionId = GLES20.glGetAttribLocation(shaderId, "a_Position");
        attrColorsId = GLES20.glGetAttribLocation(shaderId, "a_Colors");

        //Получаем указатели на юниформы вершинного шейдера
        unifMVPId = GLES20.glGetUniformLocation(shaderId, "u_MVP");
        unifAlphaId = GLES20.glGetUniformLocation(shaderId, "u_Alpha");

        //Получаем указатели на юниформы фрагментного шейдера
        unifTextureId[0] = GLES20.glGetUniformLocation(shaderId, "u_Texture");
        unifTextureId[1] = GLES20.glGetUniformLocation(shaderId, "u_Texture2");
        unifTextureId[2] = GLES20.glGetUniformLocation(shaderId, "u_Texture3");
        unifTextureId[3] = GLES20.glGetUniformLocation(shaderId, "u_Texture4");

        // Each custom name is resolved as a uniform or an attribute according to its type. An
        // unresolved name gets -1, and GlEngine skips it.
        if(customParams != null) {
            for( ShaderParam param : customParams ) {
                int type = param.getType();
                if( type == GlEngine.PARAM_TYPE_UNIFORM ) {
                    param.setLocation(GLES20.glGetUniformLocation(shaderId, param.getName()));
                } else if( type == GlEngine.PARAM_TYPE_ATTRIBUTE ) {
                    param.setLocation(GLES20.glGetAttribLocation(shaderId, param.getName()));
                }
            }
        }

    }

    public void destroy() {
        // Program name 0 stands for no program, and -1 means never built, so neither value is
        // passed to glDeleteProgram.
        if (shaderId > 0) {
            GLES20.glDeleteProgram(shaderId);
            shaderId = -1;
        }
    }

    protected abstract String getFragmentShader();

    public int getAttrColorsId() {
        return attrColorsId;
    }

    public int getAttrPositionId() {
        return attrPositionId;
    }

    public int getAttrUVId() {
        return attrUVId[0];
    }

    /**
     * Any index outside 0 to 3 gives -1, which drawMesh treats as an attribute the shader lacks.
     */
    public int getAttrUVId(int textureId) {
        return textureId >= 0 && textureId < 4
                ? attrUVId[textureId] : -1;
    }

    public ArrayList<ShaderParam> getCustomParams() {
        return customParams;
    }

    public int getShaderId() {
        return shaderId;
    }

    public int getUnifAlphaId() {
        return unifAlphaId;
    }

    public int getUnifMVPId() {
        return unifMVPId;
    }

    public int getUnifTextureId() {
        return unifTextureId[0];
    }

    /**
     * An index outside 0 to 3 gives -1; GL silently ignores uniform writes to location -1.
     */
    public int getUnifTextureId(int textureId) {
        return textureId >= 0 && textureId < 4
                ? unifTextureId[textureId] : -1;
    }

    protected abstract String getVertexShader();

    public void registerParam(@NonNull String param, int type) {
        // Only PARAM_TYPE_UNIFORM (0) and PARAM_TYPE_ATTRIBUTE (1) are accepted, and any other
        // type is dropped without notice. A name registered twice is added twice.
        if(type < GlEngine.PARAM_TYPE_UNIFORM || type >= GlEngine.PARAM_TYPE_ATTRIBUTE + 1) {
            return;
        }

        if(customParams == null) {
            customParams = new ArrayList<ShaderParam>();
        }
        customParams.add(new ShaderParam(param, type));
    }
}
