/*
 * Reads fixed-size ELF fields at absolute offsets through positional FileChannel reads, which
 * leave the channel's own position untouched. Each read fills the caller's buffer from index 0, so
 * the buffer's byte order decides how a field decodes. The buffer must hold at least 8 bytes for
 * readLong.
 */
package elf;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads the unsigned fields of an ELF file at absolute offsets, through a buffer that already has
 * the file's byte order.
 */
public class ElfReader
{
    public final FileChannel channel;

    public ElfReader(FileChannel channel)
    {
        this.channel = channel;
    }

    public void read(ByteBuffer buffer, long offset, int length) throws IOException
    {
        buffer.position(0);
        buffer.limit(length);
        long position = offset;
        // A positional read may return fewer bytes than asked, so this loops until the length is
        // filled. A negative count means the file ended first.
        while (buffer.hasRemaining())
        {
            int n = channel.read(buffer, position);
            if (n < 0) throw new EOFException("end of file at " + position);
            position += n;
        }
        buffer.position(0);
    }

    public int readShort(ByteBuffer buffer, long offset) throws IOException
    {
        read(buffer, offset, 2);
        return buffer.getShort() & 0xFFFF;
    }

    public long readInt(ByteBuffer buffer, long offset) throws IOException
    {
        read(buffer, offset, 4);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public long readLong(ByteBuffer buffer, long offset) throws IOException
    {
        read(buffer, offset, 8);
        return buffer.getLong();
    }
}
