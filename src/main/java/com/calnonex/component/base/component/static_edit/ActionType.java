package com.calnonex.component.base.component.static_edit;

/**
 * The edit steps of a static-layout layer, in the order they are applied (priority). Each step
 * but the last ones works on the image the step before produced; OUTLINE and VIDEO_SEGMENT add
 * no image of their own to the chain.
 */
public enum ActionType {
    SEGMENT("segment", 0, false),
    BG("bg", 1, false),
    STYLE_TRANSFORM("style_transform", 2, false),
    SPLITCOLORS("split_colors", 3, false),
    BOKEH("bokeh", 4, false),
    BLUR("blur", 5, false),
    MULTIEXP("multi_exp", 6, false),
    FILTER("filter", 7, false),
    OUTLINE("outline", 8, true),
    VIDEO_SEGMENT("video_segment", 9, true);

    private final String type;
    private final int priority;
    private final boolean notParamAction;

    ActionType(String type, int priority, boolean notParamAction) {
        this.type = type;
        this.priority = priority;
        this.notParamAction = notParamAction;
    }

    /** The key the layout file and the layer's actions name this step by. */
    public String getType() {
        return type;
    }

    public Integer getPriority() {
        return priority;
    }

    /** Whether the step adds no image to the chain (the next step then reads the one before). */
    public boolean isNotParamAction() {
        return notParamAction;
    }
}
