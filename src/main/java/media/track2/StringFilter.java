/*
 * Contract pairing a text transformation, filter, with a yes-or-no check, test.
 */
package media.track2;

public interface StringFilter {
    String filter(String text);

    boolean test(String text);
}
