/*
 * Plain holder for a texture id with its width and height.
 */
package glthread;

public class TextureInfo {
    public int width;
    public int height;
    /**
     * TextureId
     */
    public int textureId;
}
