/*
 * Class with no members; it holds no state and defines no behaviour.
 */
package app.sticker.state;

public class ParamHolder {
}
