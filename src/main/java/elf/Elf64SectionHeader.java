/*
 * Reads only the info word of one 64-bit ELF section header: a 4-byte value at byte 44 of the
 * record found by id times the section entry size.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionHeader extends ElfSectionHeader
{
    public Elf64SectionHeader(ElfReader reader, ElfFile file, int id) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long sectionHeader = file.sectionHeaderOffset + id * file.sectionHeaderEntrySize;
        info = reader.readInt(buffer, sectionHeader + 44);
    }
}
