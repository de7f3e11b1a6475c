/*
 * Reads one entry of a 64-bit ELF program-header table: a 4-byte type, then 8-byte file offset,
 * virtual address and memory size.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64ProgramHeader extends ElfProgramHeader
{
    public Elf64ProgramHeader(ElfReader reader, ElfFile file, long id) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long programHeader = file.programHeaderOffset + id * file.programHeaderEntrySize;

        type = reader.readInt(buffer, programHeader);
        // Bytes 4 to 7 hold another 4-byte field, so the first 8-byte field starts at 8; memory
        // size sits at 40.
        offset = reader.readLong(buffer, programHeader + 8);
        virtualAddress = reader.readLong(buffer, programHeader + 16);
        memorySize = reader.readLong(buffer, programHeader + 40);
    }
}
