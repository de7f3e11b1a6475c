package app.sticker.state;

/**
 * 空实现
 */
public class ParamNone extends ParamBase {
}
