/*
 * Hashes a string's bytes, encoded with the platform default charset, using MD5 and renders the
 * 16-byte digest as 32 lowercase hex characters. Empty input or a digest failure yields a random
 * decimal number below 100000 instead.
 */
package app.util4;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Random;

/**
 * hash工具类
 */
public class HashUtil {

    /**
     * 对字符串进行md5哈希
     */
    public static String md5(String content) {
        Random random = new Random(System.currentTimeMillis());

        if (TextUtils.isEmpty(content)) {
            return ("" + random.nextInt(100000));
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] value = digest.digest(content.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : value) {
                // Masking with 0xFF makes the byte unsigned. A byte of 0x0A gives "a", which is
                // padded to "0a" so each byte takes two characters.
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ("" + random.nextInt(100000));
    }

}
