package ruler;

/**
 * What a timeline adapter hands the timeline to draw its time scale (TimelineAdapter.createPreviewProvider).
 */
public abstract class Ruler {
}
