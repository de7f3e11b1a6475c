/*
 * Reads one 64-bit ELF dynamic-section entry: index selects a 16-byte slot after offset, and tag
 * and value are its two 8-byte words in the file's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64DynamicEntry extends ElfDynamicEntry
{
    public Elf64DynamicEntry(ElfReader reader, ElfFile file, long offset, int index) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Each entry is 16 bytes, so offset 0x2000 with index 2 reads its tag at 0x2020 and its
        // value at 0x2028.
        offset += 16 * index;

        tag = reader.readLong(buffer, offset);
        value = reader.readLong(buffer, offset + 8);
    }
}
