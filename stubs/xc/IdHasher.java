// Stand-in for the GIPHY analytics SDK's id hasher (minified xc): SHA-256 of a text, as lower-case hex.
package xc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdHasher {
    private final String text;
    private final MessageDigest digest;

    public IdHasher(String text) throws NoSuchAlgorithmException {
        this.text = text;
        this.digest = MessageDigest.getInstance("SHA-256");
    }

    public String hash() {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
