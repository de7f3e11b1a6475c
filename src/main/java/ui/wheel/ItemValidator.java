package ui.wheel;

/** Whether a wheel position holds an item to show. */
public interface ItemValidator {
    boolean isValid(int position);
}
