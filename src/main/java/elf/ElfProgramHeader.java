/*
 * Holds a decoded program-header entry, widened to longs for both word sizes.
 */
package elf;

public abstract class ElfProgramHeader
{
    public long type;
    public long offset;
    public long virtualAddress;
    public long memorySize;
}
