/*
 * Draws three fixed axis lines from the origin through ModelScene as GL_LINES; the model matrix
 * stays the identity, so the axes never turn with the module.
 */
package com.elvitix.hlkradartool.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.AttributeSet;

/** The fixed reference axes behind the module's model: X red, Y green, Z blue. */
public class MyGlSceneaxis extends ModelScene {
    private static final float[] LINES = {0, 0, 0, 1.6f, 0, 0, 0, 0, 0, 0, 1.6f, 0, 0, 0, 0, 0, 0, 1.6f};
    /**
     * Four RGBA floats per vertex; both ends of each segment share one colour, so each axis is one
     * solid colour.
     */
    private static final float[] COLORS = {1, 0, 0, 1, 1, 0, 0, 1, 0, 0.7f, 0, 1, 0, 0.7f, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1};
    private final float[] identity = new float[16];

    public MyGlSceneaxis(Context context, AttributeSet attrs) {
        super(context, attrs, LINES, COLORS, GLES20.GL_LINES);
        Matrix.setIdentityM(identity, 0);
    }

    @Override
    float[] modelMatrix() {
        return identity;
    }
}
