/*
 * Provides two stream transforms: a byte inversion, used by copyPlain, and DES/CBC/PKCS5
 * decryption of a password-keyed stream, used by decrypt. Both read to end of stream and write to
 * the given output without closing either stream. The static iv and algorithm fields are shared by
 * every instance and every call.
 */
package crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    /**
     * Must stay 8 bytes long, the DES block size, or cipher.init in decrypt rejects it.
     */
    public static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
    public static String algorithm = "DES";

    // Copies the stream while inverting every byte.
    public static void xorCopy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int offset;
        while ((offset = in.read(buffer)) != -1) {
            for (int i = 0; i < offset; i++) {
                // XOR with 0xFF flips all eight bits, so running the copy twice restores the
                // input; for example 0x0F becomes 0xF0 and then 0x0F again.
                buffer[i] = (byte) (buffer[i] ^ 0xFF);
            }
            out.write(buffer, 0, offset);
        }
    }

    public static void cipherStream(InputStream in, OutputStream out, Cipher cipher) throws IOException,
            GeneralSecurityException {
        // With DES's 8-byte block this gives an 8000-byte read buffer; outBytes is sized by
        // getOutputSize but serves only the zero-length write below.
        int size = cipher.getBlockSize() * 1000;
        int outSize = cipher.getOutputSize(size);
        byte[] inBytes = new byte[size];
        byte[] outBytes = new byte[outSize];
        boolean more = true;
        int offset = 0;
        while (more) {
            offset = in.read(inBytes);
            if (offset > 0) {
                byte[] result = cipher.update(inBytes, 0, offset);
                if (result != null) {
                    out.write(result);
                }
            } else if (offset == 0) {
                out.write(outBytes, 0, 0);
            } else {
                more = false;
            }
        }
        // The loop exits only when read returns -1, so offset is negative here and the no-argument
        // doFinal() writes the last block with padding removed.
        out.write((offset > 0) ? cipher.doFinal(inBytes, 0, offset) : cipher.doFinal());
    }

    public static Key createKey(String password) throws GeneralSecurityException {
        // String.getBytes uses the platform default charset, and an empty password yields an empty
        // array, which SecretKeySpec rejects with IllegalArgumentException.
        return new SecretKeySpec(password.getBytes(), algorithm);
    }

    public void copyPlain(InputStream in, OutputStream out) throws IOException {
        xorCopy(in, out);
    }

    public void decrypt(InputStream in, OutputStream out, String password) throws GeneralSecurityException,
            IOException {
        Key key = createKey(password);
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        cipherStream(in, out, cipher);
    }
}
