/*
 * Parses the fixed fields of a 32-bit ELF header and builds 32-bit program headers, section
 * headers and dynamic entries on request. The constructor must run first, because it stores the
 * byte order, table offsets and entry sizes that each header object reads back from this file to
 * find its record. Every read goes through the single reader held here.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32File extends ElfFile
{
    public final ElfReader reader;

    public Elf32File(boolean bigEndian, ElfReader reader) throws IOException
    {
        this.bigEndian = bigEndian;
        this.reader = reader;

        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        reader.readShort(buffer, 16);
        // Offsets follow the standard ELF32 header layout: program-header table offset at 28,
        // section-header table offset at 32, then 2-byte entry sizes and counts from 42.
        programHeaderOffset = reader.readInt(buffer, 28);
        sectionHeaderOffset = reader.readInt(buffer, 32);
        programHeaderEntrySize = reader.readShort(buffer, 42);
        programHeaderCount = reader.readShort(buffer, 44);
        sectionHeaderEntrySize = reader.readShort(buffer, 46);
        reader.readShort(buffer, 48);
        reader.readShort(buffer, 50);
    }

    @Override
    public ElfProgramHeader getProgramHeader(long id) throws IOException
    {
        return new Elf32ProgramHeader(reader, this, id);
    }

    @Override
    public ElfSectionHeader getSectionHeader(int id) throws IOException
    {
        return new Elf32SectionHeader(reader, this, id);
    }

    @Override
    public ElfDynamicEntry getDynamicEntry(long offset, int id) throws IOException
    {
        return new Elf32DynamicEntry(reader, this, offset, id);
    }
}
