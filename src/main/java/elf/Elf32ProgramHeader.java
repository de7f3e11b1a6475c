/*
 * Reads one entry of a 32-bit ELF program-header table: type, file offset, virtual address and
 * memory size, at bytes 0, 4, 8 and 20 of the record.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32ProgramHeader extends ElfProgramHeader {
    public Elf32ProgramHeader(ElfReader reader, ElfFile file, long id) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Records are found by stride; a table at 52 with 32-byte entries puts id 2 at 116.
        long programHeader = file.programHeaderOffset + id * file.programHeaderEntrySize;

        type = reader.readInt(buffer, programHeader);
        offset = reader.readInt(buffer, programHeader + 4);
        virtualAddress = reader.readInt(buffer, programHeader + 8);
        memorySize = reader.readInt(buffer, programHeader + 20);
    }
}
