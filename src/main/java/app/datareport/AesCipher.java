package app.datareport;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util4.CodecUtil;

/**
 * Encrypts the saved report config (sdk.cf): AES/CBC with a key made from this device's id, a random
 * IV in front of the data, all in Base64.
 */
public final class AesCipher {

    private AesCipher() {
    }

    private static SecretKeySpec key() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(("datareport:" + CodecUtil.deviceId()).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encryptToBase64(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(data);
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** The plain bytes, or null when the text is not something encryptToBase64 made on this device. */
    public static byte[] decrypt(String base64) {
        try {
            byte[] all = Base64.decode(base64, Base64.DEFAULT);
            if (all.length <= 16) return null;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(all, 16)));
            return cipher.doFinal(all, 16, all.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
