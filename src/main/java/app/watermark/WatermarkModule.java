package app.watermark;

public class WatermarkModule {
}
