/*
 * Holds the one section-header field that the parsers decode.
 */
package elf;

public abstract class ElfSectionHeader
{
    public long info;
}
