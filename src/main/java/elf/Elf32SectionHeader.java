/*
 * Reads only the info word of one 32-bit ELF section header, at byte 28 of the record found by id
 * times the file's section entry size.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32SectionHeader extends ElfSectionHeader
{
    public Elf32SectionHeader(ElfReader reader, ElfFile file, int id) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long sectionHeader = file.sectionHeaderOffset + id * file.sectionHeaderEntrySize;
        info = reader.readInt(buffer, sectionHeader + 28);
    }
}
