/*
 * Parses the fixed fields of a 64-bit ELF header and builds 64-bit program headers, section
 * headers and dynamic entries on request. The constructor must run first, because the byte order,
 * table offsets and entry sizes it stores are what each header object reads back to find its
 * record. The buffer is 8 bytes because the table offsets here are 8-byte words.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64File extends ElfFile
{
    public final ElfReader reader;

    public Elf64File(boolean bigEndian, ElfReader reader) throws IOException
    {
        this.bigEndian = bigEndian;
        this.reader = reader;

        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        reader.readShort(buffer, 16);
        // Offsets follow the standard ELF64 header layout: 8-byte program-header and
        // section-header table offsets at 32 and 40, then 2-byte entry sizes and counts from 54.
        programHeaderOffset = reader.readLong(buffer, 32);
        sectionHeaderOffset = reader.readLong(buffer, 40);
        programHeaderEntrySize = reader.readShort(buffer, 54);
        programHeaderCount = reader.readShort(buffer, 56);
        sectionHeaderEntrySize = reader.readShort(buffer, 58);
        reader.readShort(buffer, 60);
        reader.readShort(buffer, 62);
    }

    @Override
    public ElfProgramHeader getProgramHeader(long id) throws IOException
    {
        return new Elf64ProgramHeader(reader, this, id);
    }

    @Override
    public ElfSectionHeader getSectionHeader(int id) throws IOException
    {
        return new Elf64SectionHeader(reader, this, id);
    }

    @Override
    public ElfDynamicEntry getDynamicEntry(long offset, int id) throws IOException
    {
        return new Elf64DynamicEntry(reader, this, offset, id);
    }
}
