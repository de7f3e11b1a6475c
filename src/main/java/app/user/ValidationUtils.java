/*
 * Checks user-entered email addresses and passwords. The email check is one full-string regex
 * match. The password check returns a localized error message, or null when the password passes.
 */
package app.user;

import com.soldaza.R;

import app.sticker3.ResourceUtils;

import java.util.regex.Pattern;

/**
 * validation utils
 */
public class ValidationUtils {
    private static final String REGEX_EMAIL = "^[a-z0-9A-Z](?:[_\\-|.+]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    /**
     * Whether the text is a valid email address
     */
    public static boolean isValidEmail(CharSequence email) {
        // Pattern.matches compiles the regex on every call and throws on a null argument, which is
        // why isValid checks for null first.
        return Pattern.matches(REGEX_EMAIL, email);
    }

    public static boolean isValid(CharSequence email) {
        return email != null && isValidEmail(email);
    }

    /**
     * password validation, returns null if the password is valid, otherwise the error message
     */
    public static String validatePassword(CharSequence password) {
        if (password == null) {
            return ResourceUtils.getString(R.string.invalid_password_length);
        }

        boolean hasNum = false;
        boolean hasLetter = false;
        int length = password.length();
        // Lengths from 6 to 20 inclusive pass, so 5 or 21 characters fail.
        if (length < 6 || length > 20) {
            return ResourceUtils.getString(R.string.invalid_password_length);
        } else {
            for (int i = 0; i < length; ++i) {
                char ch = password.charAt(i);
                // Any Unicode letter or digit counts here, and every other character must appear
                // in PASSWORD_CHARACTER.
                if (Character.isLetter(ch)) {
                    hasLetter = true;
                } else if (Character.isDigit(ch)) {
                    hasNum = true;
                } else {
                    if (PASSWORD_CHARACTER.indexOf(ch) < 0) {
                        return ResourceUtils.getString(R.string.invalid_password_format);
                    }
                }
            }

            // Both a letter and a digit are required: "abcdef" fails, while "abc123" passes.
            if (!hasNum || !hasLetter) {
                return ResourceUtils.getString(R.string.invalid_password_format);
            }
        }

        return null;
    }

    /**
     * The escape leaves a backslash in the string, so indexOf accepts both backslash and hyphen.
     */
    private static final String PASSWORD_CHARACTER = "~!@#$%^&*()_\\-+={}";
}
