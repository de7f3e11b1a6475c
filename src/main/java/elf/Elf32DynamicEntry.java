/*
 * Reads one 32-bit ELF dynamic-section entry: index selects an 8-byte slot after offset, and tag
 * and value are its two 4-byte words in the file's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32DynamicEntry extends ElfDynamicEntry
{
    public Elf32DynamicEntry(ElfReader reader, ElfFile file, long offset, int index) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each entry is 8 bytes, so offset 0x1000 with index 3 reads its tag at 0x1018 and its
        // value at 0x101C.
        offset += 8 * index;

        tag = reader.readInt(buffer, offset);
        value = reader.readInt(buffer, offset + 4);
    }
}
