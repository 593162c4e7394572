package com.elvitix.hlkradartool.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.AttributeSet;

/**
 * The module drawn as a flat box (a board), one colour per face, turned the way the module is:
 * each quaternion the module reports (xunazhuansiyuansu) sets its rotation and draws it again.
 */
public class MyGLScene extends ModelScene {
    /** Half the board's size along x, y and z. */
    private static final float[] HALF = {1.2f, 0.8f, 0.15f};
    /**
     * The colours follow face order +x, -x, +y, -y, +z, -z, each as opaque RGBA.
     */
    private static final float[][] FACE_COLORS = {{0.9f, 0.2f, 0.2f, 1}, {0.5f, 0.1f, 0.1f, 1}, {0.2f, 0.8f, 0.2f, 1},
            {0.1f, 0.4f, 0.1f, 1}, {0.2f, 0.4f, 0.95f, 1}, {0.1f, 0.2f, 0.5f, 1}};
    private final float[] rotation = new float[16];

    public MyGLScene(Context context, AttributeSet attrs) {
        super(context, attrs, boxPositions(), boxColors(), GLES20.GL_TRIANGLES);
        Matrix.setIdentityM(rotation, 0);
    }

    /** Two triangles for each face: +x, -x, +y, -y, +z, -z. */
    private static float[] boxPositions() {
        // 6 faces x 6 vertices x 3 floats = 108.
        float[] out = new float[6 * 6 * 3];
        int n = 0;
        for (int face = 0; face < 6; face++) {
            // The other two axes, in cyclic order, span the face.
            int axis = face / 2, u = (axis + 1) % 3, v = (axis + 2) % 3;
            float side = face % 2 == 0 ? 1 : -1;
            // Two triangles, 0-1-2 and 0-2-3 of the unit square, are scaled by HALF.
            float[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, -1}, {1, 1}, {-1, 1}};
            for (float[] c : corners) {
                float[] p = new float[3];
                p[axis] = side * HALF[axis];
                p[u] = c[0] * HALF[u];
                p[v] = c[1] * HALF[v];
                out[n++] = p[0];
                out[n++] = p[1];
                out[n++] = p[2];
            }
        }
        return out;
    }

    private static float[] boxColors() {
        float[] out = new float[6 * 6 * 4];
        for (int i = 0; i < 36; i++) {
            // Vertex i belongs to face i / 6, so vertices 0-5 take the first colour.
            System.arraycopy(FACE_COLORS[i / 6], 0, out, i * 4, 4);
        }
        return out;
    }

    /** Turns the model by the quaternion q0 (w), q1 (x), q2 (y), q3 (z); it need not be of length 1. */
    public void xunazhuansiyuansu(float q0, float q1, float q2, float q3) {
        float norm = (float) Math.sqrt(q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3);
        // A zero quaternion has no direction, so the last rotation stays.
        if (norm == 0) {
            return;
        }
        float w = q0 / norm, x = q1 / norm, y = q2 / norm, z = q3 / norm;
        // This is the unit quaternion's rotation, column-major as Matrix expects; each row of the
        // literal is one column.
        float[] m = {
                1 - 2 * (y * y + z * z), 2 * (x * y + w * z), 2 * (x * z - w * y), 0,
                2 * (x * y - w * z), 1 - 2 * (x * x + z * z), 2 * (y * z + w * x), 0,
                2 * (x * z + w * y), 2 * (y * z - w * x), 1 - 2 * (x * x + y * y), 0,
                0, 0, 0, 1};
        // The lock is held because this may run off the GL thread while onDrawFrame reads the
        // matrix.
        synchronized (rotation) {
            System.arraycopy(m, 0, rotation, 0, 16);
        }
        requestRender();
    }

    /** The rotation the latest quaternion gave, a 4x4 column-major matrix. */
    @Override
    public float[] modelMatrix() {
        synchronized (rotation) {
            // A copy is returned, so a later quaternion cannot change a frame mid-draw.
            return rotation.clone();
        }
    }
}
