package app.camera2;

public class ResolutionConfig {

    public static ResolutionConfig instance;
    public int width = 1080;
    public int height = 720;

    /**
     * Gets the singleton instance of ResolutionConfig.
     */
    public static ResolutionConfig getInstance() {
        if (instance == null) {
            instance = new ResolutionConfig();
        }
        return instance;
    }

    /**
     * Gets the minimum dimension between width and height.
     */
    public int getMinSide() {
        return (height > width) ? width : height;
    }

    /**
     * Sets the height of the resolution.
     */
    public void setHeight(int height) {
        this.height = height;
    }

}
