package app.util3;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * 十六进制数字字符.
     */
    public static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    //md5编码实例
    @Nullable
    public static final MessageDigest digest = createDigest();

    /**
     * 对字符串转化为 md5 比特字节，利用十六进制字符表示为 md5 值，并转化为 String 形式返回.
     *
     * @param text 待转化字符串
     * @return 字符串的 md5 字符串值
     */
    public static String md5Hex(String text) {
        // Empty or null input and a missing md5 provider both return "", never null.
        if (digest == null || TextUtils.isEmpty(text)) {
            return "";
        }
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        byte[] digestBytes;
        // One shared MessageDigest is not thread safe, so concurrent calls would corrupt each
        // other's state without this lock.
        synchronized (HashUtils.class) {
            digestBytes = digest.digest(bytes);
        }

        return toHex(digestBytes);
    }

    /**
     * 将 byte 字节数组转化为十六进制字符串.
     *
     * @param bytes 待转化 byte 字节数组
     * @return 十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        // Returns null, not "", for null or empty input, unlike md5Hex.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        // Each byte yields two hex characters, so a 16-byte md5 gives 32 uppercase characters.
        char[] chars = new char[bytes.length << 1]; // length * 2

        // 辅助变量，无线程同步要求
        int temp;
        int index = 0;
        for (byte b : bytes) {
            // Masking before the shift keeps a negative byte's sign bits out of the index; for
            // 0xAB this gives 'A' then 'B'.
            temp = b & 0xF0; // 获取了二进制中的高半字节，这四位的值最大为 1111
            temp = temp >> 4; // 向右移四位，高半字节的值即为高半字节的十六进制
            chars[index++] = hexDigits[temp];     // 插入该字节对应的高半字节十六进制数字
            temp = b & 0x0F; // 获取二进制中的低半字节，这四位的值最大为 1111
            chars[index++] = hexDigits[temp]; // 插入该字节对应的低半字节十六进制数字
        }

        return new String(chars); // 返回十六进制数字字符组成的字符串形式

    }

    @Nullable
    public static MessageDigest createDigest() {
        try {
            // A missing algorithm leaves the digest null, which md5Hex then treats as "return
            // empty".
            return MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException ignore) {
            return null;
        }
    }

    /** The md5 of the text in hex, "" for empty text. */
    public static String hash(String text) {
        return md5Hex(text);
    }

    public static String md5(String text) {
        return md5Hex(text);
    }
}
