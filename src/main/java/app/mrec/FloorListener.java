package app.mrec;

/**
 * Told when a floor price has been applied to an instance.
 */
public interface FloorListener {
    void onComplete();
}
