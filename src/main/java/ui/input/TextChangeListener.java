/*
 * Callbacks for text as it is edited and when input is completed.
 */
package ui.input;

public interface TextChangeListener {
    void onInputCompleted(CharSequence s);

    void onTextChanged(CharSequence s, int start, int before, int count);
}
