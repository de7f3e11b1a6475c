/*
 * Holds a decoded dynamic entry's tag and value, as longs for both word sizes.
 */
package elf;

public abstract class ElfDynamicEntry
{
    public long tag;
    public long value;
}
