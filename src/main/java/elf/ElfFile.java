/*
 * Holds the header fields shared by the 32- and 64-bit parsers. Subclass constructors fill them
 * in, and the factory methods build record objects that read these fields back.
 */
package elf;

import java.io.IOException;

public abstract class ElfFile
{
    public boolean bigEndian;

    public long programHeaderOffset;
    public long sectionHeaderOffset;
    public int programHeaderEntrySize;
    public int programHeaderCount;
    public int sectionHeaderEntrySize;
	
	public abstract ElfProgramHeader getProgramHeader(long id) throws IOException;
	    public abstract ElfSectionHeader getSectionHeader(int id) throws IOException;
	    public abstract ElfDynamicEntry getDynamicEntry(long offset, int id) throws IOException;
}
