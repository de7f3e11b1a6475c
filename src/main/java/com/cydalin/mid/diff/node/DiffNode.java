package com.cydalin.mid.diff.node;

/**
 * One changed property found when two beans are compared.
 */
public class DiffNode {
    public String name;
    public Object oldValue;
    public Object newValue;
    /** 0 unchanged, 1 changed, -1 nothing to compare against. */
    public int diffState;
}
