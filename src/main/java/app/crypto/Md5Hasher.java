/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes it as lowercase hex, two digits per
 * byte, so results are 32 characters long.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.text.Charsets;

public final class Md5Hasher {
    /**
     * MD5 加密
     *
     * @param text 数据
     * @return 加密后数据
     * @throws NoSuchAlgorithmException
     */
    public static final String md5Hex(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        byte[] result = messageDigest.digest(bytes);
        String msg = "result" + result.length;
        // Prints the digest length to standard output on every call.
        System.out.println(msg);
        return toHexString(result);
    }

    public static final String toHexString(byte[] byteArray) {
        StringBuilder builder = new StringBuilder();
        for (byte b : byteArray) {
            // Masking with 0xFF treats the byte as unsigned: -1 becomes 255, giving "ff", and 10
            // gives "a", which the branch pads to "0a".
            String str = Integer.toHexString(0xFF & b);
            if (str.length() == 1) {
                builder.append("0");
                builder.append(str);
            } else {
                builder.append(str);
            }
        }
        return builder.toString();
    }
}
