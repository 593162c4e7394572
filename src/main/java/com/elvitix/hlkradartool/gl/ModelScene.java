/*
 * Renders a single coloured mesh into a translucent GL view. The constructor copies the vertex
 * data into native buffers and sets up a GLES 2 surface, and GLSurfaceView then calls the three
 * Renderer methods on its GL thread. onSurfaceCreated builds the program and camera, and
 * onSurfaceChanged sets the perspective. onDrawFrame combines projection, camera and the
 * subclass's modelMatrix and draws every vertex with the chosen primitive. A subclass changes the
 * pose by returning a new matrix and calling requestRender.
 */
package com.elvitix.hlkradartool.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.elvitix.hlkradartool.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A GL view that is its own renderer: it draws one plain model (positions and colours per vertex)
 * with the app's shaders R.raw.vertex_shader and R.raw.fragment_shader, seen from a fixed camera,
 * turned by the model matrix the subclass gives. It draws again only when asked (requestRender).
 */
abstract class ModelScene extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final FloatBuffer positions;
    private final FloatBuffer colors;
    private final int mode;
    /**
     * Three floats per vertex, so 9 positions give 3 vertices. vertexColors must then hold 4
     * floats per vertex, 12 here, because the colour attribute reads four.
     */
    private final int count;
    private int program, aPosition, aColor, uMVPMatrix;

    ModelScene(Context context, AttributeSet attrs, float[] vertexPositions, float[] vertexColors, int mode) {
        super(context, attrs);
        positions = buffer(vertexPositions);
        colors = buffer(vertexColors);
        this.mode = mode;
        count = vertexPositions.length / 3;
        setEGLContextClientVersion(2);
        // an alpha channel, so the window behind shows where no model is drawn
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(this);
        // Frames are drawn only after requestRender or a surface change, so a new modelMatrix
        // shows nothing until then.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Where the model is turned to, a 4x4 column-major matrix. */
    abstract float[] modelMatrix();

    private static FloatBuffer buffer(float[] values) {
        // GL reads vertex data from a direct buffer in the device's byte order, 4 bytes per float;
        // position(0) below makes it read from the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private String raw(int id) {
        try (InputStream in = getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; an I/O failure
            // surfaces as an IllegalStateException.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private int shader(int type, int rawId) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, raw(rawId));
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        // Runs on the GL thread each time a new surface and context are made, so the program and
        // attribute locations are rebuilt with it.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, R.raw.vertex_shader));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, R.raw.fragment_shader));
        GLES20.glLinkProgram(program);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aColor = GLES20.glGetAttribLocation(program, "aColor");
        uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glLineWidth(4f);
        // The camera sits at z = 5 looking at the origin with y up. With near and far planes of 1
        // and 20, the model shows between z = 4 and z = -15.
        Matrix.setLookAtM(view, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Example: 1080 by 1920 px gives an aspect of 0.5625; Math.max keeps a zero height from
        // dividing by zero.
        Matrix.perspectiveM(projection, 0, 45f, (float) width / Math.max(height, 1), 1f, 20f);
    }

    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        float[] viewModel = new float[16];
        float[] mvp = new float[16];
        // The product is projection · view · model, so the model matrix acts first on each vertex
        // and the projection last.
        Matrix.multiplyMM(viewModel, 0, view, 0, modelMatrix(), 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, viewModel, 0);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvp, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(aColor);
        GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, 0, colors);
        GLES20.glDrawArrays(mode, 0, count);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aColor);
    }
}
