/*
 * Pairs a SurfaceTexture with an external OES GL texture id and wraps their GL lifecycle.
 * genTexture creates the texture and setSurfaceTexture stores the surface. Attach, update and
 * detach then act on them, and releaseTexture and releaseSurfaceTexture free them. A textureId of
 * 0 means no texture, and exceptions from SurfaceTexture calls are printed and swallowed.
 */
package decode;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.log2.Logger;

public class SurfaceTextureWrapper {
    public int textureId;
    public SurfaceTexture surfaceTexture;
    public SurfaceTexture.OnFrameAvailableListener frameListener;

    /**
     * Creates one texture bound to the external OES target with linear filtering and clamp-to-edge
     * wrapping, and returns its id. It needs a current GL context on the calling thread.
     */
    public static int createTexture(){
        int[] textures = new int[1];
        GLES20.glGenTextures(1,textures,0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static void deleteTexture(int textureId){
        // Id 0 is never a generated texture, so it is skipped.
        if(textureId == 0){
            return;
        }
        int[] textures = new int[]{textureId};
        GLES20.glDeleteTextures(1,textures,0);
    }

    public int getTextureId() {
        return textureId;
    }

    public void attachToGlContext(){
        // Does nothing unless both a surface and a texture id exist.
        if (surfaceTexture == null || textureId == 0){
            return;
        }
        try{
            Logger.debug("SurfaceTextureWrapper","attachSurfaceTexture");
            surfaceTexture.attachToGLContext(textureId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void genTexture(){
        textureId = createTexture();
    }

    public void releaseTexture(){
        // After release the id is 0, which turns attach and detach into no-ops.
        if (textureId > 0) {
            deleteTexture(textureId);
        }
        textureId = 0;
    }

    public void detachFromGlContext(){
        if (surfaceTexture == null || textureId == 0){
            return;
        }
        try{
            Logger.debug("SurfaceTextureWrapper","detachSurfaceTexture");
            surfaceTexture.detachFromGLContext();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateTexImage(){
        try{
            if (surfaceTexture != null){
                Logger.debug("SurfaceTextureWrapper","updateSurfaceTexture");
                surfaceTexture.updateTexImage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean hasFrameListener(){
        return frameListener != null;
    }

    public void releaseSurfaceTexture(){
        try{
            if (surfaceTexture != null){
                Logger.debug("SurfaceTextureWrapper","releaseSurfaceTexture");
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener frameListener) {
        // operates only once
        if (hasFrameListener()){
            return;
        }
        this.frameListener = frameListener;
        // If no surface is set yet, the listener is only stored; setSurfaceTexture does not
        // register it afterwards.
        if (surfaceTexture != null){
            surfaceTexture.setOnFrameAvailableListener(frameListener);
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // A null argument is ignored, so this cannot clear the surface; releaseSurfaceTexture does
        // that.
        if(surfaceTexture == null){
            return;
        }
        Logger.debug("SurfaceTextureWrapper","setSurfaceTexture");
        this.surfaceTexture = surfaceTexture;
    }
}
