/*
 * Binds two 2-component float vertex attributes, positions and texture coordinates, to shader
 * locations the caller must set beforehand. It then hands the draw call itself to a subclass
 * through onDraw, passing the flip flag, a start of 0 and vertexCount.
 */
package gl.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public abstract class VertexQuadRenderer {
    public FloatBuffer positionBuffer;
    public FloatBuffer texCoordBuffer;
    public boolean flipped = false;
    public int vertexCount;

    public int texCoordLocation;
    public int positionLocation;

    public void draw() {
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Stride 0 means the floats are packed as tight x,y pairs. Each buffer is reset to
        // position 0 afterwards, so the next draw reads from the start.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        ((Buffer) positionBuffer).position(0);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        ((Buffer) texCoordBuffer).position(0);

        onDraw(flipped, 0, vertexCount);
    }

    public void setTexCoordLocation(int texCoordLocation) {
        this.texCoordLocation = texCoordLocation;
    }

    public void setPositionLocation(int positionLocation) {
        this.positionLocation = positionLocation;
    }

    public abstract void onDraw(boolean flipped, int first, int count);

}
